package falcon.keys;

import crypto.AbstractKey;

/**
 * Base for Falcon keys: the private flag goes to AbstractKey, and the parameter set is kept here.
 */
public class FalconKeyParameters
        extends AbstractKey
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
