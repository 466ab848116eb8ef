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

import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J19: a client asks (as ElroDexHelper does) for the Authorization answer to an HTTP challenge;
 * the answer comes back as the local broadcast EVENT_HTTP_AUTHENTICATE_RESULT.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAuthManagerTest {
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        HttpAuthManager.getInstance().setContext(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.hihonor.rcs.httpauth.EVENT_HTTP_AUTHENTICATE_RESULT"));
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
}
