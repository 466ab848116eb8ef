/*
 * Checks KeyFactoryImpl with a Falcon-512 key pair that Bouncy Castle's low-level generator makes
 * once for the class and stores as PKCS#8 and X.509 encodings. The first test turns those
 * encodings into keys, reads them back through getEncoded and engineGetKeySpec, and sends the keys
 * through Java serialization. The second test gives the factory an RSA key and a spec of the wrong
 * kind, and checks which exceptions and message prefixes follow. Both tests build their keys from
 * the shared static encodings, which makeFalconKeyPair fills before any test runs.
 */
package keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.pqc.crypto.falcon.FalconKeyGenerationParameters;
import org.bouncycastle.pqc.crypto.falcon.FalconKeyPairGenerator;
import org.bouncycastle.pqc.crypto.falcon.FalconParameters;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyFactoryImplTest {
    private static byte[] privateEncoding;
    private static byte[] publicEncoding;

    @BeforeClass
    public static void makeFalconKeyPair() throws Exception {
        FalconKeyPairGenerator generator = new FalconKeyPairGenerator();
        // falcon_512 picks the parameter set that the factory later reports as the algorithm name
        // "FALCON-512".
        generator.init(new FalconKeyGenerationParameters(new SecureRandom(), FalconParameters.falcon_512));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        privateEncoding = PrivateKeyInfoFactory.createPrivateKeyInfo(pair.getPrivate()).getEncoded();
        publicEncoding = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getEncoded();
    }

    @SuppressWarnings("unchecked")
    private static <T> T serializeAndRead(T key) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(key);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }

    @Test
    public void falconKeyPairRoundTripsThroughFactoryEncodingsAndSerialization() throws Exception {
        KeyFactoryImpl factory = new KeyFactoryImpl();
        PrivateKey privateKey = factory.engineGeneratePrivate(new PKCS8EncodedKeySpec(privateEncoding));
        PublicKey publicKey = factory.engineGeneratePublic(new X509EncodedKeySpec(publicEncoding));

        assertTrue(privateKey instanceof PkcsPrivateKey);
        assertTrue(publicKey instanceof X509PublicKey);
        assertEquals("FALCON-512", privateKey.getAlgorithm());
        assertEquals("FALCON-512", publicKey.getAlgorithm());
        // getEncoded must give back, byte for byte, the encoding the key was built from.
        assertArrayEquals(privateEncoding, privateKey.getEncoded());
        assertArrayEquals(publicEncoding, publicKey.getEncoded());
        assertArrayEquals(privateEncoding,
                ((PKCS8EncodedKeySpec) factory.engineGetKeySpec(privateKey, PKCS8EncodedKeySpec.class)).getEncoded());
        assertArrayEquals(publicEncoding,
                ((X509EncodedKeySpec) factory.engineGetKeySpec(publicKey, X509EncodedKeySpec.class)).getEncoded());

        PrivateKey readPrivate = serializeAndRead(privateKey);
        PublicKey readPublic = serializeAndRead(publicKey);
        // The key read back is a new object, so these checks show that equals and hashCode hold
        // across serialization.
        assertEquals(privateKey, readPrivate);
        assertEquals(privateKey.hashCode(), readPrivate.hashCode());
        assertEquals(publicKey, readPublic);
        assertEquals("FALCON-512", readPublic.getAlgorithm());
    }

    @Test
    public void factoryRejectsForeignKeysAndMismatchedSpecs() throws Exception {
        KeyFactoryImpl factory = new KeyFactoryImpl();
        PrivateKey privateKey = factory.engineGeneratePrivate(new PKCS8EncodedKeySpec(privateEncoding));
        // An RSA key from the default JCA providers serves as a key of a type the factory does not
        // handle.
        PublicKey rsaKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();

        // Translating one of the factory's own keys returns that same instance.
        assertSame(privateKey, factory.engineTranslateKey(privateKey));
        assertThrows(InvalidKeyException.class, () -> factory.engineTranslateKey(rsaKey));
        // A private key asked for as an X.509 spec is a mismatch. Its message prefix differs from
        // the one for a foreign key, checked just below.
        InvalidKeySpecException wrongSpec = assertThrows(InvalidKeySpecException.class,
                () -> factory.engineGetKeySpec(privateKey, X509EncodedKeySpec.class));
        assertTrue(wrongSpec.getMessage().startsWith("Unknown key specification"));
        InvalidKeySpecException foreignKey = assertThrows(InvalidKeySpecException.class,
                () -> factory.engineGetKeySpec(rsaKey, X509EncodedKeySpec.class));
        assertTrue(foreignKey.getMessage().startsWith("Unsupported key type"));
        // An RSA key's identifier is none of the six, so the factory refuses its encoding.
        assertThrows(InvalidKeySpecException.class,
                () -> factory.engineGeneratePublic(new X509EncodedKeySpec(rsaKey.getEncoded())));
    }
}
