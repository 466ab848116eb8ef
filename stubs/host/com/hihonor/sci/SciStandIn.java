package com.hihonor.sci;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the native SCI library (no .so exists here), used under Robolectric together with
 * the Shadow* classes of this folder: the state they share, the network thread that hands events to
 * the app, a record of every request, and the calls a test or the start makes to play the network.
 *
 * <p>The state belongs to the running application: a new Robolectric application (each test) gets
 * a fresh stand-in. Events reach the app on one worker thread, in order, as the library's threads
 * do, but only while {@link #flush()} or {@link #settle()} runs (which also runs the main looper),
 * so that a test decides when the network answers.
 */
@DoNotInstrument
public final class SciStandIn {
    /**
     * One request the app made of the library: the native's name and its arguments.
     */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + java.util.Arrays.deepToString(args);
        }
    }

    private static final Object LOCK = new Object();
    private static Object sApp;
    private static ThreadPoolExecutor sWorker;
    private static Thread sWorkerThread;
    private static final Map<Class<?>, Object> STATES = new HashMap<>();
    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());
    private static final java.util.Queue<Runnable> PENDING = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private static final Object FLUSH_LOCK = new Object();

    private SciStandIn() {
    }

    /**
     * Drops the state of an earlier application, so that each test starts with a fresh library.
     */
    private static void checkApp() {
        Object app = RuntimeEnvironment.getApplication();
        synchronized (LOCK) {
            if (app != sApp) {
                sApp = app;
                if (sWorker != null) {
                    sWorker.shutdownNow();
                }
                sWorker = null;
                sWorkerThread = null;
                STATES.clear();
                CALLS.clear();
                PENDING.clear();
            }
        }
    }

    /**
     * The state object of the given kind for the running application, made on first use.
     */
    static <T> T state(Class<T> type) {
        checkApp();
        synchronized (LOCK) {
            Object state = STATES.get(type);
            if (state == null) {
                try {
                    java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    state = ctor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                STATES.put(type, state);
            }
            return type.cast(state);
        }
    }

    /**
     * Records a request of the app.
     */
    static void record(String name, Object... args) {
        checkApp();
        CALLS.add(new Call(name, args));
    }

    /**
     * Every request the app made of the given native so far, oldest first.
     */
    public static List<Call> calls(String name) {
        checkApp();
        List<Call> result = new ArrayList<>();
        synchronized (CALLS) {
            for (Call call : CALLS) {
                if (call.name.equals(name)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    /**
     * The latest request of the given native, or null.
     */
    public static Call lastCall(String name) {
        List<Call> list = calls(name);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static ThreadPoolExecutor worker() {
        checkApp();
        synchronized (LOCK) {
            if (sWorker == null) {
                sWorker = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(), runnable -> {
                            Thread thread = new Thread(runnable, "sci-standin");
                            thread.setDaemon(true);
                            sWorkerThread = thread;
                            return thread;
                        });
            }
            return sWorker;
        }
    }

    /**
     * Queues the event for the library's thread, after the events queued before it. Events run
     * when SciStandIn.flush or settle is called.
     */
    static void post(Runnable event) {
        checkApp();
        PENDING.add(event);
    }

    static boolean onWorker() {
        return Thread.currentThread() == sWorkerThread;
    }

    /**
     * Runs, on the library's thread, every queued event, including those that the app's answers
     * queue meanwhile, while the caller waits. Returns whether it ran anything.
     */
    public static boolean flush() {
        ThreadPoolExecutor worker = worker();
        boolean ran = false;
        synchronized (FLUSH_LOCK) {
            Runnable event;
            while ((event = PENDING.poll()) != null) {
                ran = true;
                Runnable next = event;
                try {
                    worker.submit(() -> {
                        try {
                            next.run();
                        } catch (RuntimeException e) {
                            android.util.Log.e("SciStandIn", "event failed", e);
                        }
                    }).get(30, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | java.util.concurrent.TimeoutException e) {
                    throw new IllegalStateException("SCI stand-in event did not end", e);
                }
            }
        }
        return ran;
    }

    /**
     * From the test's (main) thread: runs the library's thread and the main looper in turn until
     * neither has anything left, so that each notification and what the app does on it is done.
     * Delayed main-looper messages stay pending (advance the clock with ShadowLooper for them).
     */
    public static void settle() {
        ShadowLooper main = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 1000; round++) {
            boolean ran = flush();
            boolean mainBusy = !main.isIdle();
            main.idle();
            if (!ran && !mainBusy) {
                return;
            }
        }
        throw new IllegalStateException("SCI stand-in and main looper never settle");
    }

    /**
     * The context the library works in: the one given to SciSys.initNative, else the application.
     */
    static Context context() {
        Context context = ShadowSciSys.context();
        return context != null ? context : RuntimeEnvironment.getApplication();
    }

    // ---- network events a test or the start injects: login and system ----

    /**
     * The login status the library holds (CrsNty.EN_CRS_USER_M_STATUS_*; 1 when registered).
     */
    public static int loginStatus() {
        return ShadowSciLogin.status();
    }

    /**
     * The mobile network's subscriber: the SIM of that IMSI has that number, which the
     * configuration server provisions when it sees the SIM over the mobile network.
     */
    public static void setSubscriber(String imsi, String msisdn) {
        ShadowSciLogin.st().subscribers.put(imsi, msisdn);
    }

    /**
     * The next login is refused by the server: it ends idle with the reason, detail reason (503
     * for "server busy, retry") and expiry (the retry-after seconds; with 503 the library logs in
     * again itself when they have passed on the app's clock).
     */
    public static void rejectNextLogin(int reason, int detailReason, int retryAfterSeconds) {
        ShadowSciLogin.st().reject = new int[] {reason, detailReason, retryAfterSeconds};
    }

    /**
     * The server ends the registration: idle with reason 7 (forced logout).
     */
    public static void serverForceLogout() {
        post(() -> {
            if (ShadowSciLogin.status() != ShadowSciLogin.IDLE) {
                ShadowSciLogin.transition(ShadowSciLogin.IDLE,
                        CrsNty.EN_CRS_USER_STATUS_CHANGE_REASON_SRV_FORCE_LOGOUT, 0L, null);
            }
        });
    }

    /**
     * The configuration server's notice (NTY_CRS_PARM_RECONFIG reason 35): its button text, title
     * and message, which SciCfg.getNotifyInfoNative then gives.
     */
    public static void serverNotice(String buttonText, String title, String message) {
        ShadowSciCfg.serverNotice(buttonText, title, message);
    }

    /**
     * The configuration server's confirmation request (reason 36): open for the seconds given,
     * asking for a PIN or not (the retry flag "true" or "false"), its title, content and the right
     * (accept) and left (reject) button, which SciCfg.getConfirmRequestInfoNative then gives. The
     * answer is acknowledged (reason 37).
     */
    public static void serverConfirmRequest(int timeoutSeconds, boolean pinRequired, String title, String content,
            String acceptButton, String rejectButton) {
        ShadowSciCfg.serverConfirmRequest(timeoutSeconds, pinRequired, title, content, acceptButton, rejectButton);
    }

    /**
     * The IMS registration asks the SIM for AKA (SciLoginCb.loginCbAkaAuth with the Base64 text of
     * RAND and of AUTN) and goes on with the app's answer (sendAkaAuthResponseNative); a failed
     * answer ends idle with reason 3.
     */
    public static void requireAkaAuthentication() {
        ShadowSciLogin.st().akaRequired = true;
    }

    /**
     * The network asks for a log upload to the URL (SciUplogCb.uplogCbUplogNotify); getUrlNative
     * then gives it too.
     */
    public static void requestLogUpload(String url) {
        ShadowSciUplog.setUploadUrl(url);
        post(() -> SciUplogCb.uplogCbUplogNotify(url));
    }

    /**
     * The folder of the stand-in log server that uploads are copied to.
     */
    public static java.io.File logUploads() {
        return ShadowSciUplog.uploads();
    }

    /**
     * Publishes an upgrade package on the upgrade server for the next SciUpgrade.check.
     */
    public static void publishUpgrade(String version, String url, String md5, String url2, String url2Md5,
            boolean force, String description) {
        ShadowSciUpgrade.publish(new String[] {version, url, md5, url2, url2Md5, description}, force ? 1 : 0);
    }

    // ---- network events a test or the start injects: messages ----

    /**
     * A 1-1 chat message from the number (SciImCb.imCbRecvMsg with a new global id, UTF-8 text).
     */
    public static void incomingMessage(String from, String text) {
        ShadowSciIm.incomingMessage(from, text, null, null);
    }

    /**
     * A 1-1 chat message with its conversation and contribution ids (CPM).
     */
    public static void incomingMessage(String from, String text, String conversationId, String contributionId) {
        ShadowSciIm.incomingMessage(from, text, conversationId, contributionId);
    }

    /**
     * An SMS over IMS from the number (SciImCb.imCbRecvIPSMSMsg, one segment, type "SM").
     */
    public static void incomingIpSms(String from, String text) {
        ShadowSciIm.incomingIpSms(from, text);
    }

    /**
     * The peer takes 1-1 messages over IMS but never reports their delivery (true) or does again.
     * An SMS fallback (imSendMsgSMS) is still delivered.
     */
    public static void setPeerOffline(String number, boolean offline) {
        ShadowSciIm.State st = ShadowSciIm.st();
        synchronized (st) {
            if (offline) {
                st.offlinePeers.add(ShadowSciCfg.userKey(number));
            } else {
                st.offlinePeers.remove(ShadowSciCfg.userKey(number));
            }
        }
    }

    /**
     * The next 1-1 send is refused: imCbSendMsgStatus(userData, STATUS_SEND_FAILED, globalMsgId,
     * convId, contId, errorCode, ...) and nothing else.
     */
    public static void failNextSend(int errorCode) {
        ShadowSciIm.State st = ShadowSciIm.st();
        synchronized (st) {
            st.failNextSend = errorCode;
        }
    }

    /**
     * A message of a group member (SciImCb.imCbRecvGrpMsg) in a group the network knows (by chat
     * URI or global group id, e.g. one the app created or an invite's).
     */
    public static void incomingGroupMessage(String groupUriOrGlobalId, String from, String text) {
        ShadowSciIm.incomingGroupMessage(groupUriOrGlobalId, from, text);
    }

    /**
     * An invite to a new group (SciImCb.imCbGroupInvite) from the number, with the members;
     * returns its global group id. Accepting it (groupInviteAcceptNative) joins the group.
     */
    public static String incomingGroupInvite(String from, String subject, String... members) {
        return ShadowSciIm.groupInvite(from, subject, members);
    }

    /**
     * A file offered by the number (SciShareCb.shareCbSetRecvFile); returns its transfer id.
     * Accepting it writes the content to the path the app gives. An image comes as an in-call
     * image share.
     */
    public static long incomingFile(String from, String fileName, String mimeType, byte[] content) {
        return ShadowSciShare.incomingFile(from, fileName, mimeType, content, ShadowSciShare.shareType(mimeType), 0, 0);
    }

    /**
     * A file the number sends in the chat, offered as a file (share type 1) whatever its MIME type,
     * as a peer's chat photo arrives; returns its transfer id.
     */
    public static long incomingChatFile(String from, String fileName, String mimeType, byte[] content) {
        return ShadowSciShare.incomingFile(from, fileName, mimeType, content, 1, 0, 0);
    }

    /**
     * Transfers stop at 50 % until completeTransfers (to see progress, or cancel in flight).
     */
    public static void holdTransfers(boolean hold) {
        ShadowSciShare.hold(hold);
    }

    public static void completeTransfers() {
        ShadowSciShare.completeHeld();
    }

    // ---- the other side of an enriched call ----

    private static void incomingCallSession(String from, int enrichType) {
        ShadowSciIm.State st = ShadowSciIm.st();
        long session;
        synchronized (st) {
            session = st.nextSession++;
        }
        post(() -> SciImCb.imCbSetRecvCallSessInvite(session, ShadowSciIm.uri(from), enrichType));
    }

    /**
     * A call composer from the number: its session invite (SciImCb.imCbSetRecvCallSessInvite,
     * enrich type 1), then its info (imCbSetRecvPreCallInfo: composer id, caller URI, subject,
     * picture URL, latitude, longitude, importance 1 or 0).
     */
    public static void incomingCallComposer(String from, String composerId, String subject, int importance,
            String latitude, String longitude, String pictureUrl) {
        incomingCallSession(from, 1);
        post(() -> SciImCb.imCbSetRecvPreCallInfo(composerId, ShadowSciIm.uri(from), subject, pictureUrl, latitude,
                longitude, null, null, importance));
    }

    /**
     * A post-call note from the number (SciImCb.imCbRecvPostCallNote: a new global id, the time,
     * no display name, the number, the note).
     */
    public static void incomingPostCallNote(String from, String note) {
        String globalMsgId = ShadowSciIm.newId();
        post(() -> SciImCb.imCbRecvPostCallNote(globalMsgId, ShadowSciIm.now(), null, from, note, null, null, null,
                null, 0));
    }

    /**
     * A post-call audio message from the number: an AMR file of the duration (seconds) offered
     * with enrich type 2 (as incomingFile); returns its transfer id.
     */
    public static long incomingPostCallAudio(String from, String fileName, byte[] content, int duration) {
        return ShadowSciShare.incomingFile(from, fileName, "audio/amr", content, 2, duration, 2);
    }

    /**
     * A shared sketch from the number: its session invite (enrich type 4), then one action
     * (SciImCb.imCbSetRecvSketchInfo: caller URI, type 4, action, colour, line width).
     */
    public static void incomingSketch(String from, String action, int color, float width) {
        incomingCallSession(from, 4);
        post(() -> SciImCb.imCbSetRecvSketchInfo(ShadowSciIm.uri(from), 4, action, color, String.valueOf(width), 0,
                null, null, 0, null, null, null, null, null, null, null));
    }

    // ---- the messaging network's calls ----

    /**
     * A missed call from the number as the messaging network tells it (SciImCb.imCbRecvMissCall:
     * call type 0, caller URI, the time, in milliseconds too).
     */
    public static void missedCall(String from) {
        post(() -> SciImCb.imCbRecvMissCall(0, ShadowSciIm.uri(from), null, ShadowSciIm.now(), null,
                System.currentTimeMillis()));
    }

    // ---- capabilities ----

    /**
     * The capability bits (CapabilityApi.EN_CAP_*) the network holds for an RCS user; null makes
     * the number a non-RCS user again. Queries answer from them.
     */
    public static void setCapabilities(String number, Long capBits) {
        ShadowSciCapq.setCapabilities(number, capBits);
    }

    // ---- calls ----

    /**
     * Whether the far end answers dialled calls, shares and conference invites at once (true
     * unless set); when false they ring until remoteAnswer.
     */
    public static void setPeerAnswers(boolean answers) {
        ShadowSciCall.st().peerAnswers = answers;
    }

    /**
     * An incoming call from the number (SciCallCb.callCbIncoming); returns its call id.
     */
    public static long incomingCall(String from, boolean video) {
        return ShadowSciCall.incomingCall(from, video);
    }

    /**
     * A video share offered by the number (SciVshrCb.vshrCbIncoming); returns its call id.
     * Answering it talks.
     */
    public static long incomingVideoShare(String from) {
        return ShadowSciCall.incomingVideoShare(from);
    }

    /**
     * The far end answers the ringing call, share or conference.
     */
    public static void remoteAnswer(long callId) {
        post(() -> {
            ShadowSciCall.Call call = ShadowSciCall.call(callId);
            if (call != null) {
                ShadowSciCall.talk(call);
            }
        });
    }

    /**
     * The far end hangs up (SciCallCb.callCbTermed, code 0).
     */
    public static void remoteHangUp(long callId) {
        post(() -> {
            ShadowSciCall.Call call = ShadowSciCall.call(callId);
            if (call != null) {
                ShadowSciCall.end(call, 0);
            }
        });
    }

    /**
     * The ids of the calls on the network, oldest first.
     */
    public static List<Long> callIds() {
        List<Long> ids = new ArrayList<>();
        ShadowSciCall.State st = ShadowSciCall.st();
        synchronized (st) {
            ids.addAll(st.calls.keySet());
        }
        return ids;
    }

    // ---- other ----

    /**
     * Delivers a binary (data) SMS from the given number to the given port of this device, as the
     * network does: a DATA_SMS_RECEIVED broadcast for sms://localhost:port with one PDU.
     */
    public static void deliverDataSms(String from, int port, byte[] data) {
        Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED",
                Uri.parse("sms://localhost:" + port));
        intent.putExtra("pdus", new Object[] {dataSmsPdu(from, port, data)});
        intent.putExtra("format", "3gpp");
        context().sendBroadcast(intent);
    }

    /**
     * Delivers a data SMS whose text is UTF-16BE coded, as the configuration server's OTP and
     * reconfiguration messages are.
     */
    public static void deliverDataSms(String from, int port, String text) {
        deliverDataSms(from, port, text.getBytes(StandardCharsets.UTF_16BE));
    }

    /**
     * An SMS-DELIVER PDU (3GPP TS 23.040) without SMSC address, 8-bit data, and a user data header
     * with the 16-bit destination port.
     */
    static byte[] dataSmsPdu(String from, int port, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x40);
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | low);
        }
        out.write(0x00);
        out.write(0x04);
        Calendar now = Calendar.getInstance();
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
            now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
            now.get(Calendar.SECOND), 0};
        for (int value : stamp) {
            out.write(((value % 10) << 4) | (value / 10));
        }
        byte[] header = {0x05, 0x04, (byte) (port >> 8), (byte) port, 0x00, 0x00};
        out.write(1 + header.length + data.length);
        out.write(header.length);
        out.write(header, 0, header.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
