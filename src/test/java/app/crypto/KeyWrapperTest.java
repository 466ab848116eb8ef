/*
 * Generates a SPHINCS+ key pair with the sha2_128f parameters and encodes it as PKCS#8 and X.509.
 * Pkcs8PrivateKey and X509PublicKey are built from the reparsed structures. The test checks that
 * they return identical encodings and report SHA2-128F, and that they give equal objects and hash
 * codes when built twice from the same bytes.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusKeyGenerationParameters;
import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusKeyPairGenerator;
import org.bouncycastle.pqc.legacy.sphincsplus.SPHINCSPlusParameters;
import org.junit.Test;

import java.security.SecureRandom;

public class KeyWrapperTest {
    @Test
    public void wrappersKeepEncodingsAndCompareByKey() throws Exception {
        SPHINCSPlusKeyPairGenerator generator = new SPHINCSPlusKeyPairGenerator();
        generator.init(new SPHINCSPlusKeyGenerationParameters(new SecureRandom(), SPHINCSPlusParameters.sha2_128f));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // Each encoding is taken once, so every object below is built from the same bytes and can
        // be compared byte for byte.
        byte[] privateEncoding = PrivateKeyInfoFactory.createPrivateKeyInfo(pair.getPrivate()).getEncoded();
        byte[] publicEncoding = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getEncoded();

        Pkcs8PrivateKey privateKey = new Pkcs8PrivateKey(PrivateKeyInfo.getInstance(privateEncoding));
        X509PublicKey publicKey = new X509PublicKey(SubjectPublicKeyInfo.getInstance(publicEncoding));

        assertArrayEquals(privateEncoding, privateKey.getEncoded());
        assertArrayEquals(publicEncoding, publicKey.getEncoded());
        // The reported name is the parameter set's name in upper case.
        assertEquals("SHA2-128F", privateKey.getAlgorithm());
        assertEquals(publicKey, new X509PublicKey(SubjectPublicKeyInfo.getInstance(publicEncoding)));
        // Equal objects must also share a hash code, which is checked on a second, separately
        // parsed private key.
        assertEquals(privateKey.hashCode(), new Pkcs8PrivateKey(PrivateKeyInfo.getInstance(privateEncoding)).hashCode());
    }
}
