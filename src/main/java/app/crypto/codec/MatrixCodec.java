package app.crypto.codec;

import java.security.SecureRandom;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.util.Arrays;

public class MatrixCodec 
{
    public static short[][] copyMatrix(short[][] matrix)
    {
        short[][] rv = new short[matrix.length][];

        for (int i = 0; i < matrix.length; i++)
        {
            rv[i] = Arrays.clone(matrix[i]);
        }

        return rv;
    }

    public static short[][][] copyCube(short[][][] cube)
    {

        short[][][] rv = new short[cube.length][cube[0].length][];

        for (int i = 0; i < cube.length; i++)
        {
            for (int j = 0; j < cube[0].length; j++)
            {
                rv[i][j] = Arrays.clone(cube[i][j]);
            }
        }

        return rv;
    }

    /**
     * generate a verticle 3d sk matrix(z,y,x) randomly
     * 
     * @param z
     *            : number of matrixes
     * @param y
     *            : number of vectors
     * @param x
     *            : number of coefficients in each vector
     * @param sparse
     *            : only fill the upper triangular part
     */
    public static short[][][] randomCube(SecureRandom source, int z, int y, int x, boolean sparse)
    {
        byte[] sk;
        if (sparse)
        {
            sk = new byte[((y + 1) * y / 2) * z];
        }
        else
        {
            sk = new byte[z * y * x];
        }
        source.nextBytes(sk);

        short[][][] rv = new short[z][y][x];
        int secretIndex = 0;
        // set the matrix and make it as a upper triangular matrix
        for (int yy = 0; yy < y; yy++)
        {
            for (int xx = 0; xx < x; xx++)
            {
                for (int zz = 0; zz < z; zz++)
                {
                    // make the matrix sk as a upper triangular matrix
                    if (!sparse || yy <= xx)
                    {
                        rv[zz][yy][xx] = (short)(sk[secretIndex] & 0xff);
                        secretIndex++;
                    }
                }
            }
        }

        return rv;
    }

    /**
     * generate a verticle random matrix(y by x)
     * 
     * @param y
     *            : number of vectors
     * @param x
     *            : number of coefficients in each vector
     * @return a(y,x)
     */
    public static short[][] randomMatrix(SecureRandom source, int y, int x)
    {
        byte[] secret = new byte[y * x];
        // a(y,x)
        source.nextBytes(secret);

        short[][] rv = new short[y][x];
        for (int j = 0; j < x; j++)
        {
            for (int i = 0; i < y; i++)
            {
                rv[i][j] = (short)(secret[j * y + i] & 0xff);
            }
        }

        return rv;
    }

    /**
     * flat y by x matrix to a 1d byte array with y*x elements, column by column
     */
    public static byte[] flattenMatrix(short[][] matrix)
    {
        int y = matrix.length;
        int x = matrix[0].length;
        byte[] rv = new byte[y * x];
        for (int j = 0; j < x; j++)
        {
            for (int i = 0; i < y; i++)
            {
                rv[j * y + i] = (byte)matrix[i][j];
            }
        }
        return rv;
    }

    public static byte[] encodeCube(short[][][] cube, boolean sparse)
    {
        int z = cube.length;
        int y = cube[0].length;
        int x = cube[0][0].length;

        byte[] rv;
        if (sparse)
        {
            rv = new byte[((y + 1) * y / 2) * z];
        }
        else
        {
            rv = new byte[z * y * x];
        }

        int offset = 0;
        for (int row = 0; row < y; row++)
        {
            for (int col = 0; col < x; col++)
            {
                for (int coord = 0; coord < z; coord++)
                {
                    // make the matrix sk as a upper triangular matrix
                    if (!sparse || row <= col)
                    {
                        rv[offset] = (byte)cube[coord][row][col];
                        offset++;
                    }
                }
            }
        }
        return rv;
    }

    /**
     * feed a bit generator with the normal byte return as input and return arraySize of bytes
     */
    public static byte[] deriveBytes(Digest digest, byte[] input, int arraySize)
    {
        int digestSize = digest.getDigestSize();

        digest.update(input, 0, input.length);

        byte[] digestbytes = new byte[digestSize];
        digest.doFinal(digestbytes, 0);

        if (arraySize == digestSize)
        {
            return digestbytes;
        }
        else if (arraySize < digestSize)
        {
            // digest output size bigger than expand output size
           return Arrays.copyOf(digestbytes, arraySize);
        }
        else
        {
            byte[] rv = Arrays.copyOf(digestbytes, digestSize);

            arraySize = arraySize - digestSize;
            while (arraySize >= digestSize)
            {

                byte[] temp = digestbytes;
                digest.update(temp, 0, digestSize);
                digestbytes = new byte[digestSize];
                digest.doFinal(digestbytes, 0);
                rv = Arrays.concatenate(rv, digestbytes);
                arraySize = arraySize - digestSize;
            }

            if (arraySize > 0)
            {
                byte[] temp = digestbytes;
                digest.update(temp, 0, digestSize);
                digestbytes = new byte[digestSize];
                digest.doFinal(digestbytes, 0);
                byte[] temp2 = new byte[rv.length + arraySize];
                System.arraycopy(rv, 0, temp2, 0, rv.length);
                System.arraycopy(digestbytes, 0, temp2, rv.length, arraySize);
                rv = temp2;
            }

            return rv;
        }
    }

    public static int decodeMatrix(short[][] matrix, byte[] decoded, int offset)
    {
        int y = matrix.length;
        int x = matrix[0].length;

        for (int col = 0; col < x; col++)
        {
            for (int row = 0; row < y; row++)
            {
                matrix[row][col] = (short)(decoded[col * y + offset + row] & 0xff);
            }
        }

        return y * x;
    }

    public static int decodeCube(short[][][] cube, byte[] encoded, int offset, boolean sparse)
    {
        int z = cube.length;
        int y = cube[0].length;
        int x = cube[0][0].length;

        int counter = 0;
        for (int row = 0; row < y; row++)
        {
            for (int col = 0; col < x; col++)
            {
                for (int coord = 0; coord < z; coord++)
                {
                    if (!sparse || row <= col)
                    {
                        cube[coord][row][col] = (short)(encoded[offset + counter++] & 0xff);
                    }
                }
            }
        }
        return counter;
    }
}
