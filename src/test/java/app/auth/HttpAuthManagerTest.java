package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.util.Base64;

import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.login.LoginAkaAuth;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciStandIn;
import com.hihonor.sci.ShadowSciHttpAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A client asks (as ElroDexHelper does) for the Authorization answer to an HTTP challenge;
 * the answer comes back as the local broadcast EVENT_HTTP_AUTHENTICATE_RESULT. A GBA challenge
 * first bootstraps with the BSF of the SCI stand-in (AKA through the ISIM callback), then answers
 * with the B-TID and Ks_NAF (3GPP TS 33.220) as digest user and password; the library's own GBA
 * requests (SciHttpAuthCb) get the B-TID and Ks_NAF directly.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAuthManagerTest {
    private List<Intent> results;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        HttpAuthManager.getInstance().setContext(app);
        results = RcsStart.record(app, "com.hihonor.rcs.httpauth.EVENT_HTTP_AUTHENTICATE_RESULT");
    }

    private static final String IMPI = "001010123456789@ims.mnc001.mcc001.3gppnetwork.org";
    private static final byte[] CK = bytes(0x11);
    private static final byte[] IK = bytes(0x22);
    private static final byte[] RES = bytes(0x33);
    private byte[] rand;

    private static byte[] bytes(int value) {
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) value);
        return data;
    }

    private Intent onlyResult() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void basicChallengeIsAnsweredWithTheFileTransferCredentials() {
        SciLogin.setLoginSatusNative(1);
        SciCfg.setDmParamNative("./APPLICATION/IM/ftHTTPCSUser", "alice");
        SciCfg.setDmParamNative("./APPLICATION/IM/ftHTTPCSPwd", "secret");
        HttpAuthManager.getInstance().getHttpAuthResult(7, "https://ft.example/upload", "Basic realm=\"ft\"", "");
        Intent result = onlyResult();
        assertEquals(7, result.getLongExtra("request_id", 0));
        assertEquals("Basic YWxpY2U6c2VjcmV0", result.getStringExtra("http_auth_result"));
    }

    @Test
    public void offlineRequestFailsWithoutAnAnswer() {
        SciLogin.setLoginSatusNative(0);
        HttpAuthManager.getInstance().getHttpAuthResult(8, "https://ft.example/upload", "Basic realm=\"ft\"", "");
        Intent result = onlyResult();
        assertEquals(8, result.getLongExtra("request_id", 0));
        assertFalse(result.hasExtra("http_auth_result"));
    }

    /** Registered, with an ISIM that answers the BSF's AKA challenge; no bootstrap cached. */
    private void registeredWithIsim() {
        SciLogin.setLoginSatusNative(0);
        HttpAuthManager.getInstance().getHttpAuthResult(0, "http://naf.example/", "Basic realm=\"x\"", "");
        shadowOf(Looper.getMainLooper()).idle();
        results.clear();
        SciLogin.setLoginSatusNative(1);
        SciCfg.setDmParamNative("./3GPP_IMS/RCS/Private_user_identity", IMPI);
        LoginAkaAuth.setAkaIsimCallback(challenge -> {
            rand = Arrays.copyOf(Base64.decode(challenge, Base64.NO_WRAP), 16);
            LoginAkaAuth.AkaResult result = new LoginAkaAuth.AkaResult();
            result.setStatus(0);
            result.setAkaData(RES);
            result.setCk(CK);
            result.setIk(IK);
            return result;
        });
    }

    /** Runs the bootstrap the app started: AKA challenge, answer, B-TID. */
    private void bootstrap() {
        ShadowSciHttpAuth.awaitCall("SciHttpAuth.startBsfAuthRequest", 1);
        SciStandIn.settle();
        ShadowSciHttpAuth.awaitCall("SciHttpAuth.continueBsfWithAuth", 1);
        SciStandIn.settle();
    }

    /** Ks_NAF = HMAC-SHA256(CK || IK, 0x01 || "gba-me" || L || RAND || L || IMPI || L || NAF_ID || L). */
    private byte[] ksNaf(byte[] nafId) throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(1);
        for (byte[] p : new byte[][] {"gba-me".getBytes(StandardCharsets.UTF_8), rand,
                IMPI.getBytes(StandardCharsets.UTF_8), nafId}) {
            s.write(p);
            s.write(p.length >> 8);
            s.write(p.length & 0xff);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        key.write(CK);
        key.write(IK);
        mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA256"));
        return mac.doFinal(s.toByteArray());
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile(name + "=\"?([^\",]*)").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void gbaChallengeIsAnsweredWithTheBtidAndKsNafDigest() throws Exception {
        registeredWithIsim();
        String realm = "3GPP-bootstrapping@naf.example";
        HttpAuthManager.getInstance().getHttpAuthResult(9, "http://naf.example/ft/upload",
                "Digest realm=\"" + realm + "\", nonce=\"n0nce\", qop=\"auth\"", "");
        shadowOf(Looper.getMainLooper()).idle();
        bootstrap();

        String header = onlyResult().getStringExtra("http_auth_result");
        String btid = Base64.encodeToString(RES, Base64.NO_WRAP) + "@bsf.ims.mnc001.mcc001.3gppnetwork.org";
        assertEquals(btid, param(header, "username"));
        assertEquals("00000001", param(header, "nc"));
        byte[] nafId = "naf.example\u0001\u0000\u0000\u0000\u0002".getBytes(StandardCharsets.ISO_8859_1);
        String password = Base64.encodeToString(ksNaf(nafId), Base64.NO_WRAP);
        String expected = md5(md5(btid + ":" + realm + ":" + password) + ":n0nce:00000001:"
                + param(header, "cnonce") + ":auth:" + md5("GET:/ft/upload"));
        assertEquals(expected, param(header, "response"));

        // The server's next nonce counts its own requests from 1.
        results.clear();
        HttpAuthManager.getInstance().getHttpAuthResult(10, "http://naf.example/ft/upload",
                "Digest realm=\"" + realm + "\", nonce=\"n1nce\", qop=\"auth\"", "");
        assertEquals("00000001", param(onlyResult().getStringExtra("http_auth_result"), "nc"));
    }

    @Test
    public void libraryGbaRequestGetsTheBtidAndKsNaf() throws Exception {
        registeredWithIsim();
        byte[] nafId = "ft.example\u0001\u0000\u0001\u00c0\u0030".getBytes(StandardCharsets.ISO_8859_1);
        ShadowSciHttpAuth.requestAuthorization(1, nafId, 42);
        SciStandIn.settle();
        bootstrap();

        ShadowSciHttpAuth.awaitCall("SciHttpAuth.continueHttpsService", 1);
        SciStandIn.Call answer = SciStandIn.lastCall("SciHttpAuth.continueHttpsService");
        assertEquals(0, answer.args[0]);
        assertEquals(Base64.encodeToString(RES, Base64.NO_WRAP) + "@bsf.ims.mnc001.mcc001.3gppnetwork.org", answer.args[1]);
        assertEquals(Base64.encodeToString(ksNaf(nafId), Base64.NO_WRAP),
                new String((byte[]) answer.args[2], StandardCharsets.US_ASCII));
        assertEquals(42L, answer.args[3]);
    }
}
