/*
 * Generates a SPHINCS+ key pair and encodes the private key as PKCS#8 and the public key as X.509.
 * Objects are then built with a_2 and b_2 from the reparsed structures. The test checks that these
 * objects return the same encodings and report the name of the parameter set. It also checks that
 * they compare equal when built from the same bytes and unequal when built from another key pair.
 */
package a4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
    /**
     * Each call draws fresh randomness for the sha2_128f parameter set, and the last assertion
     * relies on this to get a different public key.
     */
    private static AsymmetricCipherKeyPair newPair() {
        SPHINCSPlusKeyPairGenerator generator = new SPHINCSPlusKeyPairGenerator();
        generator.init(new SPHINCSPlusKeyGenerationParameters(new SecureRandom(), SPHINCSPlusParameters.sha2_128f));
        return generator.generateKeyPair();
    }

    @Test
    public void wrappersKeepEncodingsAndCompareByKey() throws Exception {
        AsymmetricCipherKeyPair pair = newPair();
        // Each encoding is taken once and parsed again for every object, so the equality checks
        // below compare objects built separately from identical bytes.
        byte[] privateEncoding = PrivateKeyInfoFactory.createPrivateKeyInfo(pair.getPrivate()).getEncoded();
        byte[] publicEncoding = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getEncoded();

        a_2 privateKey = new a_2(PrivateKeyInfo.getInstance(privateEncoding));
        b_2 publicKey = new b_2(SubjectPublicKeyInfo.getInstance(publicEncoding));

        assertArrayEquals(privateEncoding, privateKey.getEncoded());
        assertArrayEquals(publicEncoding, publicKey.getEncoded());
        assertEquals("SHA2-128F", publicKey.getAlgorithm());
        assertEquals(privateKey, new a_2(PrivateKeyInfo.getInstance(privateEncoding)));
        // Objects that compare equal must also share a hash code, which is checked here on a
        // second public object built from the same encoding.
        assertEquals(publicKey.hashCode(), new b_2(SubjectPublicKeyInfo.getInstance(publicEncoding)).hashCode());
        // A public key from a newly generated pair has different bytes, so the two objects must
        // not compare equal.
        assertNotEquals(publicKey, new b_2(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(newPair().getPublic())));
    }
}
