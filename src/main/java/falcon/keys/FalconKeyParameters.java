package falcon.keys;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * Base for Falcon keys: the private flag goes to AsymmetricKeyParameter, and the parameter set is
 * kept here.
 */
public class FalconKeyParameters
        extends AsymmetricKeyParameter
{
    public final FalconParameters parameters;

    public FalconKeyParameters(boolean isPrivate, FalconParameters parameters)
    {
        super(isPrivate);
        this.parameters = parameters;
    }

    public FalconParameters getParameters()
    {
        return parameters;
    }
}
