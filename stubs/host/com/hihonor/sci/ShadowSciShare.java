package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SCI library's file transfer (SciShare) and the network behind it. An
 * outgoing file gets a transfer id (the long[] out argument) and then, on the library's thread,
 * progress (shareCbSetSending, 50 %) and done (shareCbSetSendOk) for the app's record id; a
 * cancel before done answers shareCbSetSendCanceled instead. An incoming file
 * (SciStandIn.incomingFile) is offered with shareCbSetRecvFile; accepting it receives it
 * (shareCbSetRecving, then the content is written to the path the app gave and shareCbSetRecvOk);
 * rejecting or cancelling ends it. SciStandIn.holdTransfers keeps transfers at 50 % until
 * SciStandIn.completeTransfers.
 */
@DoNotInstrument
@Implements(value = SciShare.class, isInAndroidSdk = false)
public class ShadowSciShare {
    /** The content server that uploaded files are kept on. */
    static final String CONTENT_SERVER = "https://ft.example.org/";

    /** One transfer on the network. */
    static final class Transfer {
        long shareId;
        long cookie;
        boolean outgoing;
        String peer;
        String globalTransId;
        byte[] content;
        String savePath;
        boolean ended;
    }

    static final class State {
        long nextShareId = 1;
        final Map<Long, Transfer> transfers = new HashMap<>();
        boolean hold;
        final List<Transfer> held = new ArrayList<>();
    }

    static State st() {
        return SciStandIn.state(State.class);
    }

    static Transfer transfer(long shareId) {
        State st = st();
        synchronized (st) {
            return st.transfers.get(shareId);
        }
    }

    private static Transfer newTransfer(long cookie, boolean outgoing, String peer, String globalTransId) {
        Transfer transfer = new Transfer();
        State st = st();
        synchronized (st) {
            transfer.shareId = st.nextShareId++;
            st.transfers.put(transfer.shareId, transfer);
        }
        transfer.cookie = cookie;
        transfer.outgoing = outgoing;
        transfer.peer = peer;
        transfer.globalTransId = globalTransId == null || globalTransId.isEmpty()
                ? ShadowSciIm.newId() : globalTransId;
        return transfer;
    }

    /**
     * Runs the transfer: progress at 50 %, then done (unless held or ended meanwhile).
     */
    private static void run(Transfer transfer) {
        SciStandIn.post(() -> {
            if (transfer.ended) {
                return;
            }
            if (transfer.outgoing) {
                SciShareCb.shareCbSetSending(transfer.shareId, transfer.cookie, 0, 50);
            } else {
                SciShareCb.shareCbSetRecving(transfer.shareId, transfer.cookie, 0, 50);
            }
            State st = st();
            synchronized (st) {
                if (st.hold) {
                    st.held.add(transfer);
                    return;
                }
            }
            finish(transfer);
        });
    }

    private static void finish(Transfer transfer) {
        if (transfer.ended) {
            return;
        }
        transfer.ended = true;
        if (transfer.outgoing) {
            SciShareCb.shareCbSetSendOk(transfer.shareId, transfer.cookie, transfer.globalTransId, null, 0);
            return;
        }
        if (transfer.savePath != null && transfer.savePath.startsWith("/") && transfer.content != null) {
            File file = new File(transfer.savePath);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(transfer.content);
            } catch (IOException e) {
                SciShareCb.shareCbSetRecvFailed(transfer.shareId, transfer.cookie, 500, 0);
                return;
            }
        }
        SciShareCb.shareCbSetRecvOk(transfer.shareId, transfer.cookie);
    }

    static void hold(boolean hold) {
        st().hold = hold;
    }

    static void completeHeld() {
        List<Transfer> held;
        State st = st();
        synchronized (st) {
            held = new ArrayList<>(st.held);
            st.held.clear();
        }
        for (Transfer transfer : held) {
            SciStandIn.post(() -> finish(transfer));
        }
    }

    private static int send(String name, long cookie, String peer, String globalTransId, long[] txId,
            Object... args) {
        SciStandIn.record(name, args);
        Transfer transfer = newTransfer(cookie, true, peer, globalTransId);
        if (txId != null && txId.length > 0) {
            txId[0] = transfer.shareId;
        }
        run(transfer);
        return 0;
    }

    @Implementation
    protected static int sendFile(String peer, long recordId, String fileName, long fileSize, String globalTransId,
            long[] txId, String preview, boolean isResend, int deliReportType, String convId, String contId,
            String replyTo, int serviceKind, boolean uploadOnly) {
        return send("SciShare.sendFile", recordId, peer, globalTransId, txId, peer, recordId, fileName, fileSize,
                globalTransId, preview, isResend, deliReportType, convId, contId, replyTo, serviceKind, uploadOnly);
    }

    @Implementation
    protected static int sendFileForMass(String massUri, long recordId, long memberList, String fileName,
            long fileSize, String globalTransId, long[] txId, String preview, boolean isResend, int deliReportType,
            String convId, String contId, String replyTo) {
        return send("SciShare.sendFileForMass", recordId, massUri, globalTransId, txId, massUri, recordId,
                ShadowSciPartp.participants(memberList), fileName, fileSize, globalTransId, preview, isResend,
                deliReportType, convId, contId, replyTo);
    }

    /**
     * The app passes: record id, global group id, chat URI, subject, participant list, file name,
     * size, global transfer id, the out transfer id, preview, resend, SMS mode and the ids.
     */
    @Implementation
    protected static int sendGrpFile(long recordId, String globalGroupId, String chatUri, String subject,
            long memberList, String fileName, long fileSize, String globalTransId, long[] txId, String preview,
            boolean isResend, int smsMode, String convId, String contId, String replyTo) {
        return send("SciShare.sendGrpFile", recordId, chatUri, globalTransId, txId, recordId, globalGroupId, chatUri,
                subject, ShadowSciPartp.participants(memberList), fileName, fileSize, globalTransId, preview, isResend,
                smsMode, convId, contId, replyTo);
    }

    /**
     * The call composer picture goes to the content server, which gives its download URL (the
     * server's address and the file's name) through SciImCb.imCbSendFtHttpMsg (record id, global
     * transfer id, peer, URL) before the send completes.
     */
    @Implementation
    protected static int sendPreCallImage(String peer, long recordId, String fileName, long fileSize,
            String globalTransId, long[] txId, String preview, boolean isResend, int smsMode, String convId,
            String contId, String replyTo, int serviceKind) {
        String url = CONTENT_SERVER + new File(fileName).getName();
        SciStandIn.post(() -> SciImCb.imCbSendFtHttpMsg(recordId, globalTransId, peer, url, false, null));
        return send("SciShare.sendPreCallImage", recordId, peer, globalTransId, txId, peer, recordId, fileName,
                fileSize, globalTransId, preview, isResend, smsMode, convId, contId, replyTo, serviceKind);
    }

    @Implementation
    protected static int sendPostCallAudioMessage(String peer, long recordId, String fileName, long fileSize,
            String globalTransId, long[] txId, boolean isResend, int smsMode, String convId, String contId,
            String replyTo, int serviceKind) {
        return send("SciShare.sendPostCallAudioMessage", recordId, peer, globalTransId, txId, peer, recordId,
                fileName, fileSize, globalTransId, isResend, smsMode, convId, contId, replyTo, serviceKind);
    }

    /**
     * A file sent as a link (its URL) in a message: recorded.
     */
    @Implementation
    protected static int sendFileMXExt(String sip, String peer, long threadId, String convId, String url,
            String time, String hash, String thumbUrl, String thumbType, String thumbSize, String thumbHash) {
        SciStandIn.record("SciShare.sendFileMXExt", sip, peer, threadId, convId, url, time, hash, thumbUrl, thumbType,
                thumbSize, thumbHash);
        return 0;
    }

    /**
     * The app passes: transfer id, its record id, the path to save to.
     */
    @Implementation
    protected static int accept(long txId, long recordId, String savePath) {
        SciStandIn.record("SciShare.accept", txId, recordId, savePath);
        Transfer transfer = transfer(txId);
        if (transfer == null || transfer.outgoing || transfer.ended) {
            return 1;
        }
        transfer.cookie = recordId;
        transfer.savePath = savePath;
        run(transfer);
        return 0;
    }

    @Implementation
    protected static int reject(long txId) {
        SciStandIn.record("SciShare.reject", txId);
        Transfer transfer = transfer(txId);
        if (transfer == null || transfer.ended) {
            return 1;
        }
        transfer.ended = true;
        return 0;
    }

    @Implementation
    protected static int cancel(long txId) {
        SciStandIn.record("SciShare.cancel", txId);
        Transfer transfer = transfer(txId);
        if (transfer == null || transfer.ended) {
            return 1;
        }
        transfer.ended = true;
        SciStandIn.post(() -> {
            if (transfer.outgoing) {
                SciShareCb.shareCbSetSendCanceled(transfer.shareId, transfer.cookie, null);
            } else {
                SciShareCb.shareCbSetRecvCanceled(transfer.shareId, transfer.cookie, null);
            }
        });
        return 0;
    }

    /**
     * The app passes: peer, record id, path to save to, file name, size, duration, global transfer
     * id, share type, SMS mode, the out transfer id, ids. The network has the file of an earlier
     * incoming offer with that global transfer id; else it answers not found (404).
     */
    @Implementation
    protected static int downloadFile(String peer, long recordId, String savePath, String fileName, long fileSize,
            long duration, String globalTransId, long shareType, int smsMode, long[] txId, String convId,
            String contId, String replyTo) {
        SciStandIn.record("SciShare.downloadFile", peer, recordId, savePath, fileName, fileSize, duration,
                globalTransId, shareType, smsMode, convId, contId, replyTo);
        Transfer offered = null;
        State st = st();
        synchronized (st) {
            for (Transfer transfer : st.transfers.values()) {
                if (!transfer.outgoing && transfer.content != null && transfer.globalTransId.equals(globalTransId)) {
                    offered = transfer;
                }
            }
        }
        Transfer transfer = newTransfer(recordId, false, peer, globalTransId);
        if (txId != null && txId.length > 0) {
            txId[0] = transfer.shareId;
        }
        if (offered == null) {
            transfer.ended = true;
            SciStandIn.post(() -> SciShareCb.shareCbSetRecvFailed(transfer.shareId, recordId, 404, 0));
            return 0;
        }
        transfer.content = offered.content;
        transfer.savePath = savePath;
        run(transfer);
        return 0;
    }

    @Implementation
    protected static String genGlobalTransferId() {
        return ShadowSciIm.newId();
    }

    @Implementation
    protected static boolean isSupIcon() {
        return ShadowSciIm.cfgOn(SciIm.IM_CFG_MAJOR_SHARE_IS_SUP_ICON);
    }

    @Implementation
    protected static boolean isActive(long sessId, String sipInstance) {
        Transfer transfer = transfer(sessId);
        return transfer != null && !transfer.ended;
    }

    @Implementation
    protected static int deleteCmsSess(long sessId) {
        SciStandIn.record("SciShare.deleteCmsSess", sessId);
        return 0;
    }

    /**
     * The offers carry no icon.
     */
    @Implementation
    protected static int saveIconFile(long ftId, String saveFile) {
        return 1;
    }

    // ---- an incoming file (SciStandIn.incomingFile) ----

    /**
     * Share type by MIME type: 0 image, 6 video, 2 voice, 1 other file.
     */
    static long shareType(String mimeType) {
        if (mimeType == null) {
            return 1;
        }
        if (mimeType.startsWith("image/")) {
            return 0;
        }
        if (mimeType.startsWith("video/")) {
            return 6;
        }
        return mimeType.startsWith("audio/") ? 2 : 1;
    }

    /**
     * An offer of a file as the given share type, with its duration (seconds) and enriched-call type
     * (0 none, 2 post-call audio).
     */
    static long incomingFile(String from, String fileName, String mimeType, byte[] content, long shareType,
            long duration, int enrichType) {
        String peer = ShadowSciIm.uri(from);
        Transfer transfer = newTransfer(-1, false, peer, null);
        transfer.content = content.clone();
        String globalMsgId = ShadowSciIm.newId();
        SciStandIn.post(() -> SciShareCb.shareCbSetRecvFile(null, transfer.shareId, null, peer, mimeType, fileName,
                content.length, globalMsgId, ShadowSciIm.now(), transfer.globalTransId, duration, shareType,
                null, 0, 0, null, null, null, 0, String.valueOf(transfer.shareId), 0, enrichType));
        return transfer.shareId;
    }
}
