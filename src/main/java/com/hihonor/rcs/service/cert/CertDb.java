/*
 * Lazily builds one shared self-signed RSA certificate with a password-encrypted private key and
 * hands them to SysApi. The constructor makes a 2048-bit RSA pair and picks the signature and
 * fingerprint algorithms from the tls_hash setting. It fills a PreCallData with the CaConfig
 * subject, start time and validity, and lets CertGenerator sign, PEM-encode and fingerprint the
 * result. setCertContent forwards the stored strings, so it only carries what the constructor
 * managed to produce.
 */
package com.hihonor.rcs.service.cert;

import com.hihonor.rcs.system.SysApi;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Optional;

import app.common.ConfigReader;
import app.common.PreCallData;
import app.common.RcsConfigProperties;
import app.common.RcsLog;

public class CertDb {

    private static final String TAG = "CertDb";

    /**
     * Created on the first getInstance call and then reused, so the key and certificate work runs
     * once.
     */
    private static CertDb sCertDb = null;

    /**
     * mPriKey and mX509Cert hold PEM text as lowercase hex, and mFingerPrintSha1 holds a hex
     * digest; they stay null when no certificate is produced.
     */
    private String mPriKey = null;
    private String mX509Cert = null;
    /**
     * Sixteen hex characters from eight random seed bytes; it is also the password that encrypts
     * mPriKey.
     */
    private String mPrivKeyPassword = null;
    private String mFingerPrintSha1 = null;

    /**
     * CertDb 构造器
     */
    private CertDb() {
        // 生成默认秘钥对
        long time = System.currentTimeMillis();
        RcsLog.logInfoIfEnabled(TAG, "start pair :" + time);
        Optional<KeyPair> keyPair = CertGenerator.generateKeyPair("RSA", 2048);
        RcsLog.logInfoIfEnabled(TAG, "end pair :" + (System.currentTimeMillis() - time));

        KeyPair finalKey = keyPair.orElse(null);
        // Without a key pair nothing can be signed, so every field stays null.
        if (finalKey == null) {
            return;
        }

        String certType = ConfigReader.readValue("tls_hash");
        RcsLog.logInfoIfEnabled(TAG, "tls hash: " + certType);
        // A null setting becomes an empty string because a switch on a null String throws
        // NullPointerException; the empty string then takes the default case.
        if (certType == null) {
            certType = "";
        } else {
            certType = certType.toUpperCase(Locale.ROOT);
        }

        String signatureType;
        String messageDigestType;
        switch (certType) {
            case "SHA-256":
                signatureType = CaConfig.SIGNATURE_TYPE_256;
                messageDigestType = certType;
                break;
            case "SHA-512":
                signatureType = CaConfig.SIGNATURE_TYPE_512;
                messageDigestType = certType;
                break;
            // Any other value, including unset, signs with the SHA-512 type but fingerprints with
            // SHA-1; "sha-256", by contrast, is uppercased and takes the SHA-256 branch.
            default:
                signatureType = CaConfig.SIGNATURE_TYPE_512;
                messageDigestType = "SHA-1";
                break;
        }

        // 生成CA证书
        PreCallData preCallData = new PreCallData();
        preCallData.setAddressTitle(CaConfig.COMMON_NAME);
        preCallData.setSubtitle(CaConfig.ORGANISATION_UNIT);
        preCallData.setNumber(CaConfig.ORGANISATION_UNIT);
        preCallData.setLongitude(CaConfig.LOCALITY);
        preCallData.setSubject(CaConfig.STATE);
        preCallData.setPictureUrl(CaConfig.COUNTRY_CODE);
        preCallData.setLatitude(RcsConfigProperties.getEmailAddress());
        preCallData.setTimestamp(CaConfig.START_DATE_TIME);
        preCallData.setPrimary(CaConfig.VALIDITY);
        preCallData.setPublicKey(finalKey.getPublic());

        Optional<X509Certificate> certificate = CertGenerator.generateCert(
                preCallData, finalKey.getPrivate(), signatureType);
        X509Certificate certTmp = certificate.orElse(null);
        RcsLog.logInfoIfEnabled(TAG, "end cert :" + (System.currentTimeMillis() - time));

        try {
            // 生成用户密码时，需要用到随机数生成器SecureRandom，算法名称为SHA1PRNG
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            // 使用生成的随机种子字节作为私钥密码
            mPrivKeyPassword =
                    CertGenerator.bytesToHexString(random.generateSeed(CaConfig.PRIV_KEY_PASSWORD_LENGTH))
                            .orElse(null);
        } catch (NoSuchAlgorithmException exception) {
            RcsLog.logError(TAG, "CertDB failed");
        }

        // Conversion runs only after a successful signature; a null password makes
        // convertPrivKey2PemString return null.
        if (certTmp != null) {
            mPriKey = CertGenerator.convertPrivKey2PemString(finalKey.getPrivate(), mPrivKeyPassword);
            mX509Cert = CertGenerator.convertCert2PemString(certTmp).orElse(null);
            mFingerPrintSha1 = CertGenerator.getMessageDigest(certTmp, messageDigestType).orElse(null);
            RcsLog.logInfoIfEnabled(TAG, "end convert :" + (System.currentTimeMillis() - time));
        }
    }

    /**
     * 获取系统唯一实例
     *
     * @return 系统唯一实例
     */
    public static CertDb getInstance() {
        if (sCertDb == null) {
            sCertDb = new CertDb();
        }
        return sCertDb;
    }

    /**
     * 设置证书内容
     */
    public void setCertContent() {
        // Forwards whatever the constructor produced, including nulls.
        SysApi.setCertContent(mX509Cert, mPriKey, mPrivKeyPassword, mFingerPrintSha1);
    }
}
