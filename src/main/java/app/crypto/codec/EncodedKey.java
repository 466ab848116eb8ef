/*
 * Parses a key's byte encoding into matrices and serializes it back with getEncoded in the same
 * layout. KeyParameters supplies the format and every dimension, and MatrixCodec reads and writes
 * each cube. CLASSIC keys hold one set of upper-triangular matrices. The other formats hold a seed
 * followed by five cubes, A to E.
 */
package app.crypto.codec;

import org.bouncycastle.util.Arrays;

public class EncodedKey
	extends KeyBase
{
	public byte[] seed;

	public short[][][] matrixA;
	public short[][][] matrixB;
	public short[][][] matrixC;
	public short[][][] matrixD;
	public short[][][] matrixE;

	public short[][][] classicMatrix;
	
	public EncodedKey(KeyParameters keyParm, byte[] bytes)
	{
		super(false, keyParm);

		int matrixCount = keyParm.getMatrixCount();
		int matrixSize = keyParm.getMatrixSize();

		if (getParameters().getFormat() == KeyFormat.CLASSIC) // classic key
		{
			classicMatrix = new short[matrixCount][matrixSize][matrixSize];
			int sk_start = 0;
			// Bytes fill cells position by position, and at each (j, k) they fill that cell across
			// all matrices. Only cells with j <= k take a byte. With matrixSize 2 and matrixCount
			// 1, three bytes fill [0][0], [0][1] and [1][1]. This is the order encodeCube uses
			// with sparse true, so getEncoded reproduces the input.
			for (int j = 0; j < matrixSize; j++)
			{
				for (int k = 0; k < matrixSize; k++)
				{
					for (int p = 0; p < matrixCount; p++)
					{
						// make the matrix sk as a upper triangular matrix
						if (j > k)
						{
							classicMatrix[p][j][k] = 0;
						}
						else
						{
							classicMatrix[p][j][k] = (short)(bytes[sk_start] & 255);
							sk_start = sk_start + 1;
						}
					}
				}
			}
		}
		else // seed followed by the encoded matrices
		{
			seed = Arrays.copyOfRange(bytes, 0, keyParm.getSeedLength());

			int firstSize = keyParm.getFirstLayerSize();
			int secondSize = keyParm.getSecondLayerSize();
			int thirdSize = keyParm.getThirdLayerSize();

			int offSet = keyParm.getSeedLength();
			matrixA = new short[firstSize][thirdSize][secondSize];
			matrixB = new short[firstSize][firstSize][firstSize];
			matrixC = new short[firstSize][firstSize][secondSize];
			matrixD = new short[firstSize][secondSize][secondSize];
			matrixE = new short[secondSize][secondSize][secondSize];

			// Each decodeCube call returns how many bytes it read, so offSet moves past each cube.
			// The cube order and sparse flags must match the ones getEncoded uses.
			offSet += MatrixCodec.decodeCube(matrixA, bytes, offSet, false);
			offSet += MatrixCodec.decodeCube(matrixB, bytes, offSet, true);
			offSet += MatrixCodec.decodeCube(matrixC, bytes, offSet, false);
			offSet += MatrixCodec.decodeCube(matrixD, bytes, offSet, true);
			offSet += MatrixCodec.decodeCube(matrixE, bytes, offSet, true);

			// all data must have been consumed
			if (offSet != bytes.length)
			{
				throw new IllegalArgumentException("unparsed data in key encoding");
			}
		}
	}

	public byte[] getEncoded()
	{
		if (getParameters().getFormat() == KeyFormat.CLASSIC) // classic key
		{
			return MatrixCodec.encodeCube(classicMatrix, true);
		}
		else
		{
			// Joins the seed, then A to E, in parse order with the same sparse flags, so a key
			// built from this output parses back the same.
			return Arrays.concatenate(Arrays.concatenate(Arrays.concatenate(Arrays.concatenate(Arrays.concatenate(seed, MatrixCodec.encodeCube(matrixA, false)), MatrixCodec.encodeCube(matrixB, true)), MatrixCodec.encodeCube(matrixC, false)), MatrixCodec.encodeCube(matrixD, true)), MatrixCodec.encodeCube(matrixE, true));
		}
	}
}
