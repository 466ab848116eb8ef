/*
 * Routes HTTP authentication requests to results, for requests that come either from app code
 * through getHttpAuthResult (UI tasks, answered by local broadcast) or from native callbacks
 * through postHttpAuthRequest (answered through continueHttpsService). Each request, AKA result
 * and bootstrap result is turned into a message for one Handler, so the shared static state
 * (cached tasks, bootstrap info, header generator) is processed on that handler's thread. When no
 * valid bootstrap info exists, tasks are cached and one bootstrap is started in native code.
 * Native code then asks for an AKA challenge answer and reports a btid and lifetime. Success
 * replays the cached tasks, while failure or a 10-second timeout fails them.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.login.LoginAkaAuth;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.utils.SysInfoUtil;
import com.hihonor.rcs.utils.logger.Logger;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciHttpAuth;
import com.hihonor.sci.SciHttpAuthCb;
import com.hihonor.sci.SciLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpAuthManager {
    private static final Logger logger = Logger.getLogger("HTTP_Auth_Manager");
    /**
     * True from the moment a bootstrap is started until processBsfSucceeded or processBsfFailed
     * runs, so later requests are cached instead of starting a second bootstrap.
     */
    private boolean bsfRunning;
    private Context context;
    /**
     * Tasks waiting for a bootstrap to finish, kept in arrival order; both bootstrap outcomes
     * drain the list and then clear it.
     */
    private static List<HttpAuthTask> cachedTasks = new ArrayList();
    /**
     * Current bootstrap state: key material and combined key set during AKA, id and expiry set on
     * success; it is reset whenever bootstrap or HTTP auth fails.
     */
    private static BsfInfo bsfInfo = new BsfInfo();
    /**
     * Shared parser and generator: parseWwwAuthenticate stores the state that isBasic,
     * isGbaBootstrap and getGbaType read, so each task must parse its own header before those
     * calls.
     */
    private static HttpDigestAuth authHeaderGenerator = new HttpDigestAuth();
    private static HttpAuthManager instance = null;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * A single worker thread, so native calls run one at a time in the order they were submitted
     * and never on the handler thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered in the constructor; each callback only turns native arguments into a handler
     * message through the singleton.
     */
    private SciHttpAuthCb.Callback sciCallback = new SciHttpAuthCb.Callback() {
        public void sciHttpAuthCbPostAuthReq(int gbaType , byte[] nafId , long requestId) {
            SciLog.logApi("HTTP_Auth_Manager", "sciHttpAuthCbPostAuthReq[" + requestId + "]: gbaType[" + gbaType + "]");
            HttpAuthManager.getInstance().postHttpAuthRequest(gbaType, nafId, requestId);
        }

        // If rand, autn or the ISIM callback is missing, a null result is posted, which
        // processAkaAuthCompleted reports to native code as code 2 before failing the bootstrap.
        public void sciHttpAuthCbPostBsfAuth(byte[] rand , byte[] autn , long requestId) {
            LoginAkaAuth.AkaIsimCallback akaIsimCallback = LoginAkaAuth.getAkaIsimCallback();
            if (!(rand == null || rand.length == 0 || autn == null || autn.length == 0 || akaIsimCallback == null)) {
                // Flag 2 is Base64.NO_WRAP. The nonce is rand followed by autn; for example 16 +
                // 16 bytes gives 32 bytes, which encode to 44 characters.
                String nonce = Base64.encodeToString(HttpAuthManager.concatBytes(rand, autn), 2);
                SciLog.logApi("HTTP_Auth_Manager", "sciHttpAuthCbPostBsfAuth[" + requestId + "]  nonce is-->" + nonce);
                LoginAkaAuth.AkaResult akaResult = akaIsimCallback.getIsimChallengeResponse(nonce);
                HttpAuthManager.getInstance().postAkaAuthResult(rand, akaResult, requestId);
                return;
            }
            SciLog.e("HTTP_Auth_Manager", "sciHttpAuthCbPostBsfAuth[" + requestId + "] param is null");
            HttpAuthManager.getInstance().postAkaAuthResult(rand, (LoginAkaAuth.AkaResult) null, requestId);
        }

        // An empty btid or lifetime skips postBsfResult and goes straight to the bootstrap failure
        // path through message 4.
        public void sciHttpAuthCbPostBsfResult(String btid, String lifetime) {
            if (TextUtils.isEmpty(btid) || TextUtils.isEmpty(lifetime)) {
                SciLog.logApi("HTTP_Auth_Manager", "sciHttpAuthCbPostBsfResult with invalid param.");
                HttpAuthManager.this.handler.sendEmptyMessage(4);
                return;
            }
            SciLog.logApi("HTTP_Auth_Manager", "sciHttpAuthCbPostBsfResult: btid[" + btid + "] lifetime [" + lifetime + "]");
            HttpAuthManager.getInstance().postBsfResult(btid, lifetime);
        }
    };
    /**
     * Dispatches messages by code: 1 is an auth request, 2 is an AKA result, 3 is bootstrap
     * success, 4, 5 and 7 are bootstrap failure (5 is the timeout queued when tasks are cached, 7
     * is posted when offline) and 6 is an HTTP auth failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {

            if (message == null) {
                HttpAuthManager.logger.error("HttpAuthManager: msg is null when handleMessage.");
                Log.i("HTTP_Auth_Manager","HttpAuthManager: msg is null when handleMessage.");
                return;
            }
            HttpAuthManager.logger.debug("HttpAuthManager: handleMessage[" + message.what + "].");
            Log.i("HTTP_Auth_Manager","HttpAuthManager: handleMessage[" + message.what + "].");
            switch (message.what) {
                case 1:
                    // A StackOverflowError here is caught and only logged, so it does not
                    // propagate out of handleMessage.
                    try {
                        HttpAuthManager.this.processHttpAuthReqired(message);
                        return;
                    } catch (StackOverflowError e) {
                        Log.w("HTTP_Auth_Manager", "HttpAuthManager: processHttpAuthReqired StackOverflowError.");
                        return;
                    }
                case 2:
                    try {
                        HttpAuthManager.this.processAkaAuthCompleted(message);
                        return;
                    } catch (StackOverflowError e2) {
                        Log.w("HTTP_Auth_Manager", "HttpAuthManager: processAkaAuthCompleted StackOverflowError.");
                        return;
                    }


                case 3:
                    HttpAuthManager.this.processBsfSucceeded(message);
                    return;
                case 4:
                case 5:
                case 7:
                    try {
                        HttpAuthManager.this.processBsfFailed();
                        return;
                    } catch (StackOverflowError e4) {
                        Log.w("HTTP_Auth_Manager", "HttpAuthManager: processBsfProcedureFailed StackOverflowError.");
                        return;
                    }

                case 6:
                    HttpAuthManager.this.processHttpAuthFailed();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Private, and getInstance creates it once, so native init and callback registration happen
     * once per process.
     */
    private HttpAuthManager() {
        SciHttpAuth.initNative();
        SciHttpAuthCb.setCallback(this.sciCallback);
    }

    /**
     * Derives KsNaf from the stored key material, the NAF id, the private identity and the GBA
     * type, then returns it Base64-encoded without line wraps. It returns an empty array, never
     * null, when nafId is empty or derivation throws IllegalArgumentException, and callers test
     * for length 0.
     */
    private byte[] calculateKsNaf(byte[] nafId, int gbaType) {
        byte[] emptyResult = new byte[0];
        logger.debug("calculateKsNaf with gbaType[" + gbaType + "]");
        Log.i("HTTP_Auth_Manager","calculateKsNaf with gbaType[" + gbaType + "]");
        if (nafId == null || nafId.length == 0) {
            logger.debug("Param nafId invalid.");
            Log.i("HTTP_Auth_Manager","Param nafId invalid.");
            return emptyResult;
        }
        try {
            String privateUserIdentity = getPrivateUserIdentity();
            Log.i("HTTP_Auth_Manager","calculateKsNaf calculateParamS.");
            byte[] paramS = KsNaf.calculateParamS(bsfInfo.getKeyMaterial(), nafId, privateUserIdentity, gbaType);
            Log.i("HTTP_Auth_Manager","calculateKsNaf encode.");
            return Base64.encode(KsNaf.calculateKsNaf(bsfInfo.getCombinedKey(), paramS), 2);

        } catch (IllegalArgumentException e) {
            logger.debug("Calculate Ks naf failed [" + e.getMessage() + "]");
            Log.i("HTTP_Auth_Manager","Calculate Ks naf failed [" + e.getMessage() + "]");
            return emptyResult;
        }
    }

    private String getPrivateUserIdentity() {
        String configuredIdentity = SciCfg.getDmParamNative("./3GPP_IMS/RCS/Private_user_identity");
        if (!TextUtils.isEmpty(configuredIdentity)) {
            return configuredIdentity;
        }
        // Without a context the IMSI cannot be read, so the configured value, which is empty here,
        // is returned.
        if (this.context == null) {
            return configuredIdentity;
        }
        // No configured identity: derive it from the IMSI of the data card
        String dataCardIMSI = SysInfoUtil.getDataCardIMSI(this.context);
        // Countries whose MNC is taken with three digits
        String[] threeDigitMncCountries = {"302", "310", "311", "316", "338", "346", "722", "732"};
        String mcc = "";
        String mnc = "";
        // An IMSI of six characters or fewer leaves mcc and mnc empty, so those parts of the
        // returned string are empty.
        if (dataCardIMSI != null && dataCardIMSI.length() > 6) {
            mcc = dataCardIMSI.substring(0, 3);
            mnc = dataCardIMSI.substring(3, 5);
            for (String country : threeDigitMncCountries) {
                SciLog.d("HTTP_Auth_Manager", "setDeviceInfo: special country:" + country);
                if (country.equals(mcc)) {
                    mnc = dataCardIMSI.substring(3, 6);
                    break;
                }
            }
        }
        if (mnc.length() == 2) {
            mnc = '0' + mnc;
        }
        return dataCardIMSI + "@ims.mnc" + mnc + ".mcc" + mcc + ".3gppnetwork.org";
    }

    /**
     * Maps the AKA outcome to native code: status 0 stores keys and sends akaData as success data,
     * status 1 sends akaData as failure data, and any other status or a null result sends code 2.
     * Every case except status 0 then posts message 4 to fail the bootstrap.
     */
    private void processAkaAuthCompleted(Message message) {
        AkaSession akaSession = (AkaSession) message.obj;
        LoginAkaAuth.AkaResult akaResult = akaSession.getAkaResult();
        if (akaResult == null) {
            continueBsfWithAuth(2, (byte[]) null, (byte[]) null, akaSession.getTimestamp());
            this.handler.sendEmptyMessage(4);
            logger.debug("The aka result is invalid.");
            return;
        }
        int status = akaResult.getStatus();
        byte[] akaData = akaResult.getAkaData();
        logger.debug("processAkaAuthCompleted with iResult[" + status + "]");
        if (status == 0) {
            byte[] ck = akaResult.getCk();
            byte[] ik = akaResult.getIk();
            // Returns without calling continueBsfWithAuth or posting a failure message.
            if (ck.length == 0 || ik.length == 0) {
                logger.debug("get aka result succeed, but result ck/ik is empty.");
                return;
            }

            // Both the key material and the combined CK/IK key must be set here, because
            // processBsfSucceeded only adds id and expiry, and calculateKsNaf reads all of them.
            bsfInfo.setKeyMaterial(akaSession.getPayload());
            bsfInfo.combineKeys(ck, ik);
            continueBsfWithAuth(status, akaData, null, akaSession.getTimestamp());
        } else if (status != 1) {
            continueBsfWithAuth(2, null, null, akaSession.getTimestamp());
            this.handler.sendEmptyMessage(4);
        } else {
            continueBsfWithAuth(status, null, akaData, akaSession.getTimestamp());
            this.handler.sendEmptyMessage(4);
        }
    }

    /**
     * Clears all bootstrap state and answers each cached task as failed: UI tasks get a broadcast
     * with no result, and native tasks get code 2 with no id or key.
     */
    private void processBsfFailed() {
        this.bsfRunning = false;
        authHeaderGenerator.resetNonceCount();
        bsfInfo.reset();
        // Cancels every pending timeout so it cannot fail a bootstrap started later.
        this.handler.removeMessages(5);
        logger.debug("processBsfProcedureFailed, cached task count[" + cachedTasks.size() + "]");
        for (HttpAuthTask task : cachedTasks) {
            if (task.isUiTask()) {
                sendHttpAuthResultBroadcast(task.getRequestId(), null);
            } else {
                continueHttpsService(2, null, null, task.getRequestId());
            }
        }
        cachedTasks.clear();
    }

    /**
     * Copies only the id and expiry into the shared info, keeping the keys from the AKA step, then
     * replays cached tasks in arrival order.
     */
    private void processBsfSucceeded(Message message) {
        this.bsfRunning = false;
        this.handler.removeMessages(5);
        BsfInfo bsfResult = (BsfInfo) message.obj;
        bsfInfo.update(bsfResult.getBsfId(), bsfResult.getExpiryDate());
        logger.debug("processBsfProcedureSucceed, cached task count[" + cachedTasks.size() + "]");
        for (HttpAuthTask task : cachedTasks) {
            processHttpAuthTask(task);
        }
        cachedTasks.clear();
    }

    /**
     * Ignored while a bootstrap runs or when no valid info exists; otherwise it drops the info, so
     * the next request starts a fresh bootstrap.
     */
    private void processHttpAuthFailed() {
        if (this.bsfRunning || !bsfInfo.isAvailable()) {
            logger.debug("processHttpAuthFailed: bsf is running or bsf info invalid, not process.");
            return;
        }
        logger.debug("processHttpAuthFailed clear cache.");
        bsfInfo.reset();
        authHeaderGenerator.resetNonceCount();
    }

    /**
     * Handles three cases: a Basic challenge is answered at once with configured credentials and
     * needs no bootstrap; a missing or pending bootstrap causes the task to be cached; otherwise
     * the task is processed now.
     */
    private void processHttpAuthReqired(Message message) {
        HttpAuthTask httpAuthTask = (HttpAuthTask) message.obj;
        Log.i("HTTP_Auth_Manager","processHttpAuthReqired start");
        if (httpAuthTask == null) {
            Log.i("HTTP_Auth_Manager","processHttpAuthReqired task is null");
            logger.debug("processHttpAuthReqired but task is null.");
            return;
        }
        Log.i("HTTP_Auth_Manager","processHttpAuthReqired readWwwAuthenticateHeader");
        if (authHeaderGenerator.parseWwwAuthenticate(httpAuthTask.getWwwAuthenticate()) && authHeaderGenerator.isBasic()) {
            String user = SciCfg.getDmParamNative("./APPLICATION/IM/ftHTTPCSUser");
            String password = SciCfg.getDmParamNative("./APPLICATION/IM/ftHTTPCSPwd");
            byte[] passwordBytes = null;
            if (!TextUtils.isEmpty(password)) {
                try {
                    // UTF-8 is always supported in Java. An empty password leaves passwordBytes null.
                    passwordBytes = password.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    logger.warn("httpPwd is invalid encoding.");
                    Log.i("HTTP_Auth_Manager","httpPwd is invalid encoding.");
                }
            }
            Log.i("HTTP_Auth_Manager","processHttpAuthReqired generateAuthenticatedHeader");
            String authHeader = authHeaderGenerator.generateAuthHeader(user, passwordBytes, null, null, null);
            logger.debug("The basic result is generated.");

            Log.i("HTTP_Auth_Manager","The basic result" );
            sendHttpAuthResultBroadcast(httpAuthTask.getRequestId(), authHeader);
        } else if (this.bsfRunning || !bsfInfo.isAvailable()) {
            logger.debug("processHttpAuthReqired need start bsf, cache the task[" + httpAuthTask.getRequestId() + "] UI task[" + httpAuthTask.isUiTask() + "]");
            Log.i("HTTP_Auth_Manager","processHttpAuthReqired need start bsf, cache the task[" + httpAuthTask.getRequestId() + "] UI task[" + httpAuthTask.isUiTask() + "]");
            // Each cached task queues its own timeout, and either outcome removes all of them. For
            // example, with tasks cached at 0 s and 3 s and no result, the first timeout fires at
            // 10 s and fails both tasks.
            this.handler.sendEmptyMessageDelayed(5, 10000);
            cachedTasks.add(httpAuthTask);
            // Only the first task cached while idle starts the bootstrap; later ones just wait in
            // the cache.
            if (!this.bsfRunning) {
                this.bsfRunning = true;
                startBsfAuthRequest();
            }
        } else {
            processHttpAuthTask(httpAuthTask);
        }
    }

    /**
     * UI tasks need a GBA bootstrap challenge and a parsable URL. The NAF id is built from the
     * host, the auth parameter and whether the scheme is https, and the header uses the btid and
     * KsNaf in the user and password positions for a GET on the URL path. Native tasks get code 0
     * with btid and KsNaf, or code 2 when KsNaf is empty.
     */
    private void processHttpAuthTask(HttpAuthTask httpAuthTask) {
        if (httpAuthTask == null) {
            logger.warn("Http auth task is empty, do not process.");
            Log.i("HTTP_Auth_Manager","Http auth task is empty, do not process.");
            return;
        }
        logger.debug("Process http auth task[" + httpAuthTask.getRequestId() + "] UI task[" + httpAuthTask.isUiTask() + "]");
        Log.i("HTTP_Auth_Manager","Process http auth task[" + httpAuthTask.getRequestId() + "] UI task[" + httpAuthTask.isUiTask() + "]");

        if (httpAuthTask.isUiTask()) {
            Log.i("HTTP_Auth_Manager","processHttpAuthTask readWwwAuthenticateHeader");
            // The generator is shared, so it is parsed again here to hold this task's challenge.
            if (!authHeaderGenerator.parseWwwAuthenticate(httpAuthTask.getWwwAuthenticate()) || !authHeaderGenerator.isGbaBootstrap()) {
                logger.warn("Auth header invaid.");
                Log.i("HTTP_Auth_Manager", "Auth header invaid.");
                sendHttpAuthResultBroadcast(httpAuthTask.getRequestId(), null);
                return;
            }
            Log.i("HTTP_Auth_Manager","processHttpAuthTask getRequestUrl to url");
            URL url = null;
            try {
                url = new URL(httpAuthTask.getUrl());
            } catch (MalformedURLException e) {
                logger.debug("request url format failed.");
                Log.i("HTTP_Auth_Manager","request url format failed.");
            }
            if (url == null) {
                Log.i("HTTP_Auth_Manager","processHttpAuthTask url is null.");
                sendHttpAuthResultBroadcast(httpAuthTask.getRequestId(), null);
                return;
            }
            Log.i("HTTP_Auth_Manager","processHttpAuthTask KsNafCalculator.calculateNafId.");
            byte[] nafId = KsNaf.calculateNafId(url.getHost(), httpAuthTask.getAuthParam(), "https".equalsIgnoreCase(url.getProtocol()));
            Log.i("HTTP_Auth_Manager","processHttpAuthTask calculateKsNaf");
            byte[] ksNaf = calculateKsNaf(nafId, authHeaderGenerator.getGbaType().getCode());
            if (ksNaf == null || ksNaf.length == 0) {
                Log.i("HTTP_Auth_Manager","processHttpAuthTask ksNaf is null.");
                sendHttpAuthResultBroadcast(httpAuthTask.getRequestId(), null);
                return;
            }
            Log.i("HTTP_Auth_Manager","processHttpAuthTask generateAuthenticatedHeader.");
            String authHeader = authHeaderGenerator.generateAuthHeader(bsfInfo.getBsfId(), ksNaf, "GET", url.getPath(), "");
            Log.i("HTTP_Auth_Manager","processHttpAuthTask sendHttpAuthResultBoradcast");
            sendHttpAuthResultBroadcast(httpAuthTask.getRequestId(), authHeader);
            return;
        }
        Log.i("HTTP_Auth_Manager","processHttpAuthTask calculateKsNaf isNeedSendBroadCast false");
        byte[] ksNaf = calculateKsNaf(httpAuthTask.getNafId(), httpAuthTask.getGbaType());
        int resultCode = (ksNaf == null || ksNaf.length == 0) ? 2 : 0;
        Log.i("HTTP_Auth_Manager","processHttpAuthTask continueHttpsService");
        continueHttpsService(resultCode, bsfInfo.getBsfId(), ksNaf, httpAuthTask.getRequestId());
    }

    /**
     * The result extra is added only when it is non-empty, so a failed request is a broadcast
     * carrying just the request id. Without a context nothing is sent and only a warning is
     * logged.
     */
    private void sendHttpAuthResultBroadcast(long requestId, String httpAuthResult) {
        logger.debug("sendHttpAuthResultBoradcast:  requestId = " + requestId + ", has result = " + !TextUtils.isEmpty(httpAuthResult));
        Log.i("HTTP_Auth_Manager","sendHttpAuthResultBoradcast:  requestId = " + requestId );
        if (this.localBroadcastManager != null) {
            Intent intent = new Intent("com.hihonor.rcs.httpauth.EVENT_HTTP_AUTHENTICATE_RESULT");
            intent.putExtra("request_id", requestId);
            if (!TextUtils.isEmpty(httpAuthResult)) {
                intent.putExtra("http_auth_result", httpAuthResult);
            }
            this.localBroadcastManager.sendBroadcast(intent);
            return;
        }
        logger.warn("LocalBroadcastManager is empty.");
        Log.i("HTTP_Auth_Manager","LocalBroadcastManager is empty.");
    }

    /**
     * Must be called with a context before any broadcast can be delivered; passing null or the
     * same context changes nothing.
     */
    public void setContext(Context newContext) {
        if (newContext != null && this.context != newContext) {
            this.context = newContext;
            this.localBroadcastManager = LocalBroadcastManager.getInstance(newContext);
        }
    }

    /**
     * When offline, this request fails at once, and message 7 also runs the bootstrap failure
     * path, which fails every cached task.
     */
    public void getHttpAuthResult(long requestId, String url, String wwwAuthenticate, String authParam) {
        if (!LoginApi.isImsConnected()) {
            logger.debug("getHttpAuthResult requestId[" + requestId + "] url[" + url + "] failed(offline)");
            Log.i("HTTP_Auth_Manager","getHttpAuthResult requestId[" + requestId + "]failed(offline)");
            sendHttpAuthResultBroadcast(requestId, null);
            Handler handler2 = this.handler;
            // obtainMessage(7) carries no object; processBsfFailed needs none.
            handler2.sendMessage(handler2.obtainMessage(7));
            return;
        }



        HttpAuthTask httpAuthTask = new HttpAuthTask(requestId, url, wwwAuthenticate, authParam);
        logger.debug("getHttpAuthResult requestId[" + requestId + "] url[" + url + "]");
        Log.i("HTTP_Auth_Manager","getHttpAuthResult requestId[" + requestId + "] url " );
        Handler handler3 = this.handler;
        handler3.sendMessage(handler3.obtainMessage(1, httpAuthTask));
    }

    /**
     * Called from the native callback; the session is handed to the handler so AKA results are
     * processed in order with other messages.
     */
    public void postAkaAuthResult(byte[] rand, LoginAkaAuth.AkaResult akaResult, long requestId) {
        AkaSession akaSession = new AkaSession(rand, akaResult, requestId);
        Handler handler2 = this.handler;
        handler2.sendMessage(handler2.obtainMessage(2, akaSession));
    }

    /**
     * A temporary BsfInfo carries btid and lifetime to the handler, where processBsfSucceeded
     * copies them into the shared instance.
     */
    public void postBsfResult(String btid,String lifetime) {
        BsfInfo bsfResult = new BsfInfo();
        bsfResult.update(btid,lifetime);
        Handler handler2 = this.handler;
        handler2.sendMessage(handler2.obtainMessage(3, bsfResult));
    }

    /**
     * Neither argument may be null, because both lengths are read. For example, {1,2} and {3} give
     * {1,2,3}.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        byte[] result = new byte[(first.length + second.length)];
        int offset = 0;
        if (first.length != 0) {

            for (byte b : first) {
                result[offset] = b;
                offset++;
            }
        }
        if (second.length != 0) {

            for (byte b2 : second) {
                result[offset] = b2;
                offset++;
            }
        }
        return result;
    }

    /**
     * In the shown calls, status 0 sends success data, status 1 sends failure data and status 2
     * sends neither.
     */
    public static void continueBsfWithAuth(final int status, final  byte[] successData, final  byte[] failureData, final long requestId) {
        executor.execute(new Runnable() {
            public void run() {
                SciHttpAuth.continueBsfWithAuthNative(status, successData, failureData, requestId);
            }
        });
    }

    /**
     * The native reply runs on the executor, after any earlier queued native calls.
     */
    public static void continueHttpsService(final int resultCode, final String bsfId, final  byte[] ksNaf, final long requestId) {
        Log.i("HTTP_Auth_Manager","continueHttpsService");
        executor.execute(new Runnable() {
            public void run() {
                Log.i("HTTP_Auth_Manager","continueHttpsServiceNative");
                SciHttpAuth.continueHttpsServiceNative(resultCode, bsfId, ksNaf, requestId);
                Log.i("HTTP_Auth_Manager","continueHttpsServiceNative end");
            }
        });


    }

    /**
     * The first caller also creates the Handler, which binds to the Looper of the calling thread,
     * so this must first be called on a thread that has a Looper.
     */
    public static synchronized HttpAuthManager getInstance() {
        HttpAuthManager httpAuthManager;
        synchronized (HttpAuthManager.class) {
            if (instance == null) {
                instance = new HttpAuthManager();
            }
            httpAuthManager = instance;
        }
        return httpAuthManager;
    }

    /**
     * An empty NAF id is dropped here, and no reply is sent to native code.
     */
    public void postHttpAuthRequest(int gbaType, byte[] nafId, long requestId) {
        if (nafId == null || nafId.length == 0) {
            logger.debug("procHttpAuthCbPostAuthReq nafId invalid");
            return;
        }
        HttpAuthTask httpAuthTask = new HttpAuthTask(gbaType, nafId, requestId);
        Handler handler2 = this.handler;
        handler2.sendMessage(handler2.obtainMessage(1, httpAuthTask));
    }

    /**
     * Static because it touches only the executor; bsfRunning is set by the caller before this
     * runs.
     */
    private static void startBsfAuthRequest() {
        Log.i("HTTP_Auth_Manager","startBsfAuthRequest");
        executor.execute(new Runnable() {
            public void run() {
                Log.i("HTTP_Auth_Manager","SciHttpAuth.startBsfAuthRequestNative");
                SciHttpAuth.startBsfAuthRequestNative();
                Log.i("HTTP_Auth_Manager","SciHttpAuth.startBsfAuthRequestNative end");
            }
        });
    }

}
