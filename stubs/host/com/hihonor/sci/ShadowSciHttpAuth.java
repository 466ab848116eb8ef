package com.hihonor.sci;

import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the native SCI library's HTTP authentication (SciHttpAuth) and the bootstrapping
 * server (BSF) behind it. The HTTP digest response (RFC 2617, MD5) is computed for real. A
 * bootstrap request is answered with an AKA challenge (SciHttpAuthCb.httpAuthCbPostBsfAuth: a
 * random RAND and AUTN); the app's answer with a RES bootstraps: a B-TID (base64 RAND @ the BSF
 * domain) and a key lifetime one day ahead (httpAuthCbPostBsfResult). A native HTTPS request of a
 * GBA service is played by {@link #requestAuthorization}; the app's answer is recorded as
 * "SciHttpAuth.continueHttpsService". The app calls these natives from its own executor thread:
 * {@link #awaitCall} waits for such a call (recorded once its answer is queued) before the test
 * settles the stand-in.
 */
@DoNotInstrument
@Implements(value = SciHttpAuth.class, isInAndroidSdk = false)
public class ShadowSciHttpAuth {
    private static final Object CALLS_LOCK = new Object();
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    static final class State {
        long nextBsfId = 1;
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    private static void record(String name, Object... args) {
        SciStandIn.record(name, args);
        synchronized (CALLS_LOCK) {
            CALLS_LOCK.notifyAll();
        }
    }

    /**
     * A GBA service of the library needs the Authorization of an HTTPS request: the app is asked
     * on the library's thread (gbaType 1 GBA_ME, 2 GBA_U; nafId as KsNaf.calculateNafId gives it).
     */
    public static void requestAuthorization(int gbaType, byte[] nafId, long requestId) {
        SciStandIn.post(() -> SciHttpAuthCb.httpAuthCbPostAuthReq(gbaType, nafId, requestId));
    }

    /**
     * Waits (at most 10 s) until the app has made the given request of the library count times.
     */
    public static void awaitCall(String name, int count) {
        long end = System.currentTimeMillis() + 10000;
        synchronized (CALLS_LOCK) {
            while (SciStandIn.calls(name).size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("the app did not call " + name);
                }
                try {
                    CALLS_LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Implementation
    protected static int init() {
        record("SciHttpAuth.init");
        return 0;
    }

    @Implementation
    protected static String calculateHttpDigestResp(SciHttpAuth.HttpAuthInfo info) {
        record("SciHttpAuth.calculateHttpDigestResp", info);
        String ha1 = md5(concat((info.username + ":" + info.realm + ":").getBytes(StandardCharsets.UTF_8),
                info.password));
        String method = methodName(info.method);
        String ha2 = "auth-int".equals(info.qop)
                ? md5(method + ":" + info.uri + ":" + md5(info.body == null ? "" : info.body))
                : md5(method + ":" + info.uri);
        if (info.qop == null || info.qop.isEmpty()) {
            return md5(ha1 + ":" + info.nonce + ":" + ha2);
        }
        return md5(ha1 + ":" + info.nonce + ":" + info.nc + ":" + info.cnonce + ":" + info.qop + ":" + ha2);
    }

    @Implementation
    protected static int startBsfAuthRequest() {
        long id;
        synchronized (ShadowSciHttpAuth.class) {
            id = st().nextBsfId++;
        }
        byte[] rand = new byte[16];
        byte[] autn = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(rand);
        random.nextBytes(autn);
        SciStandIn.post(() -> SciHttpAuthCb.httpAuthCbPostBsfAuth(rand, autn, id));
        record("SciHttpAuth.startBsfAuthRequest");
        return 0;
    }

    @Implementation
    protected static int continueBsfWithAuth(int clsId, byte[] rand, byte[] autn, long http) {
        // The app passes the RES in the second argument when the AKA run succeeded (status 0).
        if (clsId == 0 && rand != null && rand.length > 0) {
            String btid = Base64.encodeToString(rand, Base64.NO_WRAP) + "@bsf." + bsfDomain();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String lifetime = format.format(new Date(System.currentTimeMillis() + DAY_MILLIS));
            SciStandIn.post(() -> SciHttpAuthCb.httpAuthCbPostBsfResult(btid, lifetime));
        }
        record("SciHttpAuth.continueBsfWithAuth", clsId, rand, autn, http);
        return 0;
    }

    @Implementation
    protected static int continueHttpsService(int clsId, String autn, byte[] body, long requestId) {
        record("SciHttpAuth.continueHttpsService", clsId, autn, body, requestId);
        return 0;
    }

    /**
     * The home network's domain from the private user identity, as the BSF's domain.
     */
    private static String bsfDomain() {
        String impi = ShadowSciCfg.dmParam(ShadowSciLogin.DM_IMPI);
        int at = impi == null ? -1 : impi.indexOf('@');
        return at < 0 ? "localhost" : impi.substring(at + 1);
    }

    private static String methodName(byte code) {
        String[] names = {"OPTIONS", "GET", "HEAD", "POST", "PUT", "DELETE", "TRACE", "CONNECT"};
        return code >= 0 && code < names.length ? names[code] : "GET";
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] second2 = second == null ? new byte[0] : second;
        byte[] result = new byte[first.length + second2.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second2, 0, result, first.length, second2.length);
        return result;
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
