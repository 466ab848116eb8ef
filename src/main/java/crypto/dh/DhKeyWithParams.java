package crypto.dh;

import javax.crypto.interfaces.DHKey;

import keyspec.DhParameterSpec;

/**
 * A DH key that also carries its parameter set as a DhParameterSpec.
 */
public interface DhKeyWithParams extends DHKey {
    DhParameterSpec getParameters();
}
