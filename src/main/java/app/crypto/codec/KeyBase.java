package app.crypto.codec;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * Base of the keys in this package: the private flag goes to AsymmetricKeyParameter, and the
 * parameter set is kept here.
 */
public class KeyBase
	extends AsymmetricKeyParameter
{
	private final KeyParameters parameters;

	public KeyBase(boolean isPrivate, KeyParameters parameters)
	{
		super(isPrivate);
		this.parameters = parameters;
	}

	public KeyParameters getParameters()
	{
		return parameters;
	}
}
