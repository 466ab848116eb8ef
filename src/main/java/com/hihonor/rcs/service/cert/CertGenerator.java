/*
 * Static helpers that build a self-signed X.509 certificate and export it and its private key as
 * text. generateKeyPair supplies keys, and generateCert turns the subject fields of a PreCallData
 * into identical issuer and subject names, signing with the caller's private key. The certificate
 * is PEM-encoded. The private key is written as a legacy OpenSSL encrypted PEM, triple-DES
 * encrypted under a key derived from the password and IV. Both PEM texts are returned as lowercase
 * hex of their UTF-8 bytes, and getMessageDigest hashes the DER certificate into a hex
 * fingerprint. Checked exceptions are caught and logged, and failures surface as empty Optionals,
 * null or an empty array.
 */
package com.hihonor.rcs.service.cert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.common.CommonUtils;
import app.common.PreCallData;
import app.common.RcsLog;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

import org.bouncycastle.util.Strings;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.bouncycastle.jcajce.util.DefaultJcaJceHelper;
import org.bouncycastle.jcajce.util.JcaJceHelper;

import org.bouncycastle.asn1.x509.X509Name;

import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import org.bouncycastle.x509.X509V3CertificateGenerator;

import org.bouncycastle.crypto.PBEParametersGenerator;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import org.bouncycastle.crypto.params.KeyParameter;

import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;

public class CertGenerator {
    private static final String TAG = "CertGenerator";

    /**
     * Bits per byte, used to turn the 24-byte key length into the 192 bits requested from the key
     * generator.
     */
    private static final int BYTE_LENTH_IN_BITS = 8;

    private static final int DES_KEY_MIN_LENGTH = 24;

    /**
     * Triple DES has an 8-byte block, so the CBC IV is 8 bytes; the same bytes also serve as the
     * key-derivation salt.
     */
    private static final int DES_IV_LENGTH = 8;

    static {
        // Registered once when the class loads so BouncyCastle algorithms are available to later
        // calls.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * bit bytes[] convert hex string
     * @param bytes byte array
     * @return hex string
     */
    public static Optional<String> bytesToHexString(byte[] bytes) {
        // Null or empty input gives an empty Optional rather than an empty string, which callers
        // turn into null.
        if (bytes == null || bytes.length == 0) {
            return Optional.empty();
        }

        StringBuilder result = new StringBuilder(2 * bytes.length);
        Formatter formatter = new Formatter(result);

        for (byte finger : bytes) {
            // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned:
            // {0x0f, (byte) 0xa0} gives "0fa0".
            formatter.format("%02x", finger);
        }

        return Optional.ofNullable(result.toString());
    }

    /**
     * to pem string (X509 certificate).
     *
     * @param cert X509 certificate.
     * @return X509 certificate pem, as hex string.
     */
    public static Optional<String> convertCert2PemString(X509Certificate cert) {
        String pemStr = null;

        if (cert == null) {
            return Optional.empty();
        }

        PemWriter writer = null;
        OutputStreamWriter outputStreamWriter = null;
        ByteArrayOutputStream byteOutStream = null;

        try {
            byteOutStream = new ByteArrayOutputStream();
            outputStreamWriter = new OutputStreamWriter(byteOutStream, "UTF-8");
            writer = new PemWriter(outputStreamWriter);
            // The PEM text sits in the writer's buffer until the finally block closes it, which
            // flushes it into byteOutStream.
            writer.writeObject(new PemObject("CERTIFICATE", cert.getEncoded()));
        } catch (IOException e) {
            RcsLog.logError(TAG, "convertCert2PemString, IOException happened");
        } catch (CertificateEncodingException e) {
            RcsLog.logError(TAG, "convertCert2PemString, CertificateEncodingException happened");
        } finally {
            CommonUtils.closeQuietly(writer);
            CommonUtils.closeQuietly(outputStreamWriter);
            CommonUtils.closeQuietly(byteOutStream);
        }

        // Read only after the writers are closed; if getEncoded failed nothing was written, so the
        // empty buffer yields an empty Optional.
        if (byteOutStream != null) {
            pemStr = bytesToHexString(byteOutStream.toByteArray()).orElse(null);
        }

        return Optional.ofNullable(pemStr);
    }

    /**
     * to pem string (RSA private key).
     *
     * @param key RSA private key.
     * @param privKeyPassword password the private key is encrypted with.
     * @return RSA private key pem, as hex string.
     */
    public static String convertPrivKey2PemString(PrivateKey key, String privKeyPassword) {
        PemWriter writer = null;
        OutputStreamWriter outputStreamWriter = null;
        ByteArrayOutputStream byteOutStream = null;
        try {
            byteOutStream = new ByteArrayOutputStream();
            outputStreamWriter = new OutputStreamWriter(byteOutStream, "UTF-8");
            writer = new PemWriter(outputStreamWriter);

            // Unwraps the PKCS#8 encoding to the inner private key structure, which is what the
            // traditional OpenSSL PEM format encrypts.
            PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(key.getEncoded());
            if (keyInfo == null || keyInfo.parsePrivateKey() == null) {
                RcsLog.logDebug(TAG, "keyInfo or keyInfo.parsePrivateKey() is null");
                // Early returns still pass through the finally block and return null here, not hex
                // of the stream.
                return null;
            }

            byte[] der = keyInfo.parsePrivateKey().toASN1Primitive().getEncoded();

            // 生成IV时，需要用到随机数生成器SecureRandom
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            byte[] realIv = new byte[DES_IV_LENGTH];
            // A fresh random IV for each call, written to the DEK-Info header so the key can be
            // decrypted again with the password.
            random.nextBytes(realIv);
            JcaJceHelper cipherFactory = new DefaultJcaJceHelper();

            // Checked after the IV is made; a missing password returns null.
            if (privKeyPassword == null || privKeyPassword.length() == 0) {
                RcsLog.logError(TAG, "privKeyPassword is Empty!");
                return null;
            }
            char[] chars = privKeyPassword.toCharArray();
            byte[] encryptData = encrypt(cipherFactory, der, chars, "DES-EDE3-CBC", realIv);

            List<PemHeader> headers = new ArrayList<PemHeader>(2);
            headers.add(new PemHeader("Proc-Type", "4, ENCRYPTED"));
            // DEK-Info names the cipher and the IV as uppercase hex, so 8 IV bytes become 16
            // characters after the comma.
            headers.add(new PemHeader("DEK-Info",
                    "DES-EDE3-CBC," + Strings.toUpperCase(bytesToHexString(realIv).orElse("")))
            );

            writer.writeObject(new PemObject("RSA PRIVATE KEY", headers, encryptData));
        } catch (IOException | NoSuchAlgorithmException | IllegalArgumentException ioException) {
            RcsLog.logError(
                    TAG, "convertPrivKey2PemString, IOException/NoSuchAlgorithmException/IllegalArgumentException!");
        } finally {
            CommonUtils.closeQuietly(writer);
            CommonUtils.closeQuietly(outputStreamWriter);
            CommonUtils.closeQuietly(byteOutStream);
        }

        String pemStr;
        // byteOutStream is null only if its constructor never ran; an empty buffer also gives null
        // through bytesToHexString.
        if (byteOutStream != null) {
            pemStr = bytesToHexString(byteOutStream.toByteArray()).orElse(null);
        } else {
            pemStr = null;
        }

        return pemStr;
    }

    /**
     * Encrypts privKey under a key derived from password with iv as salt; any cipher failure
     * returns an empty array, which the caller still writes as an empty PEM body.
     */
    private static byte[] encrypt(
            JcaJceHelper cipherFactory, byte[] privKey, char[] password,
            String dekAlgName, byte[] iv
    ) {
        byte[] cipherData = new byte[0];

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        String fullAlgorithmName = "DESede";
        // 24 bytes give a three-key triple DES key.
        int keyLengthByte = DES_KEY_MIN_LENGTH;

        // 密钥由密码派生，IV同时作为盐值
        SecretKey secretKey = getKey(password,
                fullAlgorithmName, keyLengthByte, iv
        );

        // The transformation becomes "DESede/CBC/PKCS5Padding"; the padding adds 1 to 8 bytes, so
        // the output is a multiple of 8 and longer than the input.
        fullAlgorithmName += "/" + "CBC";
        fullAlgorithmName = fullAlgorithmName + "/" + "PKCS5Padding";

        try {
            Cipher cipher = cipherFactory.createCipher(fullAlgorithmName);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

            cipherData = cipher.doFinal(privKey);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            RcsLog.logError(TAG, "encrypt, NoSuchAlgorithmException!");
        } catch (NoSuchPaddingException noSuchPaddingException) {
            RcsLog.logError(TAG, "encrypt, NoSuchPaddingException!");
        } catch (InvalidKeyException invalidKeyException) {
            RcsLog.logError(TAG, "encrypt, InvalidKeyException!");
        } catch (InvalidAlgorithmParameterException invalidAlgorithmParameterException) {
            RcsLog.logError(TAG, "encrypt, InvalidAlgorithmParameterException!");
        } catch (NoSuchProviderException noSuchProviderException) {
            RcsLog.logError(TAG, "encrypt, NoSuchProviderException!");
        } catch (IllegalBlockSizeException illegalBlockSizeException) {
            RcsLog.logError(TAG, "encrypt, IllegalBlockSizeException!");
        } catch (BadPaddingException badPaddingException) {
            RcsLog.logError(TAG, "encrypt, BadPaddingException!");
        }

        return cipherData;
    }

    /**
     * Generate X509 certificate based on preCallData.
     *
     * @param callData   Input calling data.
     * @param privateKey PrivateKey.
     * @param signType   Signature type.
     * @return X509 certificate.
     */
    public static Optional<X509Certificate> generateCert(PreCallData callData, PrivateKey privateKey, String signType) {
        // A null callData yields an empty Optional; null fields are simply left out of the name.
        if (callData == null) {
            return Optional.empty();
        }

        Hashtable<ASN1ObjectIdentifier, String> values = new Hashtable<ASN1ObjectIdentifier, String>();
        Vector<ASN1ObjectIdentifier> ordering = new Vector<ASN1ObjectIdentifier>();

        if (callData.getAddressTitle() != null) {
            values.put(X509Name.CN, callData.getAddressTitle());
            // Each attribute is inserted at index 0, so the final order is the reverse of these
            // checks: E, C, ST, L, O, OU, CN when all are present.
            ordering.add(0, X509Name.CN);
        }

        if (callData.getSubtitle() != null) {
            values.put(X509Name.OU, callData.getSubtitle());
            ordering.add(0, X509Name.OU);
        }

        if (callData.getNumber() != null) {
            values.put(X509Name.O, callData.getNumber());
            ordering.add(0, X509Name.O);
        }

        if (callData.getLongitude() != null) {
            values.put(X509Name.L, callData.getLongitude());
            ordering.add(0, X509Name.L);
        }

        if (callData.getSubject() != null) {
            values.put(X509Name.ST, callData.getSubject());
            ordering.add(0, X509Name.ST);
        }

        if (callData.getPictureUrl() != null) {
            values.put(X509Name.C, callData.getPictureUrl());
            ordering.add(0, X509Name.C);
        }

        if (callData.getLatitude() != null) {
            values.put(X509Name.E, callData.getLatitude());
            ordering.add(0, X509Name.E);
        }

        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        // Issuer and subject come from the same ordering and values, making the certificate
        // self-signed by the caller's private key.
        certGen.setIssuerDN(new X509Name(ordering, values));
        certGen.setNotBefore(new Date(callData.getTimestamp()));
        // Days are widened to long before multiplying by 86,400,000 ms per day; 3650 days gives
        // 315,360,000,000 ms, more than an int holds.
        certGen.setNotAfter(new Date(callData.getTimestamp() + (long) callData.getPrimary() *
                24 * 60 * 60 * 1000));
        certGen.setSubjectDN(new X509Name(ordering, values));

        try {
            certGen.setPublicKey(callData.getPublicKey());
        } catch (IllegalArgumentException exception) {
            // A rejected key is only logged; generation continues to the signing step.
            RcsLog.logError(TAG, "setPublicKey failed");
        }

        certGen.setSignatureAlgorithm(signType);
        // The serial is the current time in whole seconds, e.g. 1,700,000,000,999 ms gives
        // 1700000000.
        certGen.setSerialNumber(generateX509UniqueSerialNumber());

        X509Certificate cert = null;
        try {
            // Any signing failure leaves cert null, so an empty Optional is returned.
            cert = certGen.generate(privateKey);
        } catch (CertificateEncodingException | InvalidKeyException | IllegalStateException
                | NoSuchAlgorithmException | SignatureException exception) {
            RcsLog.logError(TAG, "generateCert failed");
        }

        return Optional.ofNullable(cert);
    }

    /**
     * Generate PublicKey/PrivateKey pair.
     *
     * @param algorithm Generation algorithm type.
     * @param length    The key length to generated.
     * @return Generation key pair.
     */
    public static Optional<KeyPair> generateKeyPair(String algorithm, int length) {
        KeyPair keyPair = null;

        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
            // The SHA1PRNG lookup is inside the same try, so a missing generator or algorithm
            // gives an empty Optional.
            keyPairGenerator.initialize(length, SecureRandom.getInstance("SHA1PRNG"));
            keyPair = keyPairGenerator.generateKeyPair();
        } catch (NoSuchAlgorithmException exception) {
            RcsLog.logError(TAG, "generateKeyPair NoSuchAlgorithmException is caught.");
        }

        return Optional.ofNullable(keyPair);
    }

    private static BigInteger generateX509UniqueSerialNumber() {
        return new BigInteger(Long.toString((System.currentTimeMillis() / 1000L)));
    }

    private static SecretKey getKey(char[] password, String algorithm, int keyLengthByte, byte[] iv) {
        OpenSSLPBEParametersGenerator pbeGenerator = new OpenSSLPBEParametersGenerator();
        // PKCS5PasswordToBytes keeps each char's low 8 bits, enough for the ASCII hex passwords
        // CertDb supplies; OpenSSLPBEParametersGenerator then derives key bytes from password and
        // salt in OpenSSL's legacy way.
        pbeGenerator.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), iv);
        byte[] keyBytes = new byte[0];
        // Parameters are generated twice, once for the type check and once for the key; with the
        // same password and salt both calls yield the same 24 bytes. If the result were not a
        // KeyParameter, the empty key would make SecretKeySpec throw IllegalArgumentException.
        if (pbeGenerator.generateDerivedParameters(
                keyLengthByte * BYTE_LENTH_IN_BITS) instanceof KeyParameter) {
            keyBytes = ((KeyParameter) pbeGenerator.generateDerivedParameters(
                    keyLengthByte * BYTE_LENTH_IN_BITS)).getKey();
        }

        return new SecretKeySpec(keyBytes, algorithm);
    }

    /**
     * Get Message Digest.
     *
     * @param x509Cert X509 certificate.
     * @param algo     Algorithm type, such as: SHA1.
     * @return Certificate fingerprint, in hex string
     */
    public static Optional<String> getMessageDigest(X509Certificate x509Cert, String algo) {
        byte[] digest = null;
        MessageDigest md;

        // A null certificate, unknown algorithm name or encoding failure all give an empty
        // Optional.
        if (x509Cert == null) {
            return Optional.empty();
        }

        try {
            md = MessageDigest.getInstance(algo);
            // The fingerprint is taken over the certificate's DER encoding, not the PEM text; algo
            // is a MessageDigest name such as "SHA-1".
            digest = md.digest(x509Cert.getEncoded());
        } catch (NoSuchAlgorithmException exception) {
            RcsLog.logError(TAG, "getMessageDigest NoSuchAlgorithmException");
        } catch (CertificateEncodingException exception) {
            RcsLog.logError(TAG, "getMessageDigest CertificateEncodingException");
        }

        return Optional.ofNullable(bytesToHexString(digest).orElse(null));
    }
}
