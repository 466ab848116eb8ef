/*
 * Holds a Falcon parameter set: a name, a logN exponent checked to lie in 1..10, and a security
 * level stored unchecked. Two preset instances use logN 9 and 10.
 */
package falcon.keys;

import org.bouncycastle.crypto.CipherParameters;

public class FalconParameters
        implements CipherParameters
{
    public static final FalconParameters FALCON_512 = new FalconParameters("falcon-512", 9, 40);
    public static final FalconParameters FALCON_1024 = new FalconParameters("falcon-1024", 10, 40);

    public final int logN;
    public final int securityLevel;
    public final String name;

    public FalconParameters(String name, int logN, int securityLevel)
    {
        // Rejects 0, negatives and anything above 10; FALCON_1024 uses the top value.
        if (logN < 1 || logN > 10)
        {
            throw new IllegalArgumentException("Log N degree should be between 1 and 10");
        }
        this.name = name;
        this.logN = logN;
        this.securityLevel = securityLevel;
    }

    public int getLogN()
    {
        return logN;
    }

    public String getName()
    {
        return name;
    }
}
