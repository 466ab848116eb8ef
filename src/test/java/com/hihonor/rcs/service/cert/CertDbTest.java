/*
 * Checks what CertDb passes to the native configuration: a self-signed certificate PEM, an
 * encrypted RSA private key PEM, its password and a fingerprint string. The first test rebuilds
 * each piece with Bouncy Castle and the JDK to show they belong together. The certificate verifies
 * against its own key, and the decrypted private key has the certificate's modulus. The second
 * test checks that CertGenerator's helpers give null or empty results for an empty or null
 * password, a null input and an empty array.
 */
package com.hihonor.rcs.service.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.sci.SciStandIn;

import app.common.ConfigReader;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CertDbTest {
    @Test
    public void selfSignedCertificateAndItsEncryptedKeyReachTheNativeStack() throws Exception {
        // ConfigReader gets the application context before CertDb reads its settings from it.
        ConfigReader.init(RuntimeEnvironment.getApplication());

        CertDb.getInstance().setCertContent();

        // Arguments as read here: certificate PEM, key PEM, key password, fingerprint.
        Object[] args = SciStandIn.lastCall("SciCfg.setCertContentNative").args;
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(((String) args[0]).getBytes(StandardCharsets.US_ASCII)));
        cert.verify(cert.getPublicKey());
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=ExampleOrg"));
        // the shipped setting tls_hash = SHA-256 picks the signature and the fingerprint digest
        assertEquals("SHA256WITHRSA", cert.getSigAlgName().toUpperCase());
        String digest = Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
        // The fingerprint is "SHA-256", a space, then the uppercase hex digest with colons between
        // byte pairs. The regex puts ':' after every pair except the last, so AB12CD becomes
        // AB:12:CD.
        assertEquals("SHA-256 " + digest.toUpperCase().replaceAll("(..)(?!$)", "$1:"), args[3]);

        PemObject pem = new PemReader(new StringReader((String) args[1])).readPemObject();
        assertEquals("RSA PRIVATE KEY", pem.getType());
        // The second PEM header is DEK-Info, "DES-EDE3-CBC," followed by the hex IV. That IV is
        // also the salt of the key derivation below.
        String dekInfo = ((PemHeader) pem.getHeaders().get(1)).getValue();
        byte[] iv = Hex.decode(dekInfo.substring("DES-EDE3-CBC,".length()));
        OpenSSLPBEParametersGenerator generator = new OpenSSLPBEParametersGenerator();
        generator.init(PBEParametersGenerator.PKCS5PasswordToBytes(((String) args[2]).toCharArray()), iv);
        // OpenSSL's legacy password-to-key derivation asked for 192 bits gives 24 bytes, the
        // triple-DES key length.
        byte[] key = ((KeyParameter) generator.generateDerivedParameters(192)).getKey();
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        RSAPrivateKey privateKey = RSAPrivateKey.getInstance(cipher.doFinal(pem.getContent()));
        // Equal moduli show that the key decrypted with the given password is the private half of
        // the certified public key.
        assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), privateKey.getModulus());
    }

    @Test
    public void keyWithoutPasswordAndUnknownDigestGiveNothing() {
        // The key only has to exist. Both a null and an empty password make the PEM conversion
        // return null.
        KeyPair pair = CertGenerator.generateKeyPair("RSA", 1024).get();

        assertNull(CertGenerator.convertPrivKey2PemString(pair.getPrivate(), ""));
        assertNull(CertGenerator.convertPrivKey2PemString(pair.getPrivate(), null));
        // A null input gives an empty digest string, and an empty byte array gives an empty hex
        // string, not null.
        assertTrue(CertGenerator.getMessageDigest(null, "SHA-256").isEmpty());
        assertTrue(CertGenerator.bytesToHexString(new byte[0]).isEmpty());
    }
}
