package crypto.keys2;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * 带参数的密钥基类（关联KeyParams）
 */

public class ParamsKey extends AsymmetricKeyParameter {
    public final KeyParams params;

    /**
     * isPrivate goes to AsymmetricKeyParameter; params stays fixed for the key's lifetime.
     */
    public ParamsKey(boolean isPrivate, KeyParams params) {
        super(isPrivate);
        this.params = params;
    }

    public KeyParams getParams() {
        return this.params;
    }
}
