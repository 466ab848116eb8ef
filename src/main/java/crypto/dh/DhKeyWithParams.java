package crypto.dh;

import javax.crypto.interfaces.DHKey;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;

/**
 * A DH key that also carries its parameter set as an ElGamalParameterSpec.
 */
public interface DhKeyWithParams extends DHKey {
    ElGamalParameterSpec getParameters();
}
