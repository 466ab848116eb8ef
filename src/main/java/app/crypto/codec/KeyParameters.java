package app.crypto.codec;

/**
 * Parameter set of a key made of layered quadratic maps: three layer sizes, the seed length of the
 * compressed encoding and the encoding format. The map has first + second matrices, each square
 * over all three layers.
 */
public class KeyParameters
{
	private final KeyFormat format;
	private final int firstLayerSize;
	private final int secondLayerSize;
	private final int thirdLayerSize;
	private final int seedLength;

	public KeyParameters(KeyFormat format, int firstLayerSize, int secondLayerSize, int thirdLayerSize,
		int seedLength)
	{
		this.format = format;
		this.firstLayerSize = firstLayerSize;
		this.secondLayerSize = secondLayerSize;
		this.thirdLayerSize = thirdLayerSize;
		this.seedLength = seedLength;
	}

	public KeyFormat getFormat()
	{
		return format;
	}

	public int getFirstLayerSize()
	{
		return firstLayerSize;
	}

	public int getSecondLayerSize()
	{
		return secondLayerSize;
	}

	public int getThirdLayerSize()
	{
		return thirdLayerSize;
	}

	public int getSeedLength()
	{
		return seedLength;
	}

	public int getMatrixCount()
	{
		return firstLayerSize + secondLayerSize;
	}

	public int getMatrixSize()
	{
		return firstLayerSize + secondLayerSize + thirdLayerSize;
	}
}
