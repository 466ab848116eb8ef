/*
 * Receives native enrich-call events through SciImCb.EnCallback and turns most of them into local
 * broadcasts whose extras carry the peer's URI user part. Post-call notes go to PostCallManager
 * and sketch traffic to ShareSketchConversation. Two maps carry state between callbacks.
 * pendingSessionIds is filled when an incoming invite of enrich type 1, 4 or 5 arrives and is
 * drained by getAndRemoveSessionId, so both must use the same instance, such as the one from
 * getInstance. The static preCallCallbacks is keyed by number and notified when sharing pre-call
 * info succeeds or fails.
 */
package app.im;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciImCb;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns native enrich-call callbacks into local broadcasts on AppContext.context. Types 2 and 3
 * use the postcall action, and 4 and 5 are handed to ShareSketchConversation.
 */
public class EnrichCallCallback implements SciImCb.EnCallback {
    /**
     * Created lazily by getInstance and shared through the static field.
     */
    public static EnrichCallCallback instance = null;
    // key 号码， value 预呼叫回调接口
    public static Map<String, PreCallInfoCallback> preCallCallbacks = new HashMap<>();
    // key 号码地址，value 会话id
    public HashMap<String, Long> pendingSessionIds = new HashMap<>();

    /**
     * Synchronized so that two threads calling it for the first time at once cannot both see null
     * and create two instances.
     */
    public static synchronized EnrichCallCallback getInstance() {
        if (EnrichCallCallback.instance == null) {
            EnrichCallCallback.instance = new EnrichCallCallback();
        }
        return EnrichCallCallback.instance;
    }

    /**
     * The number is used as the key exactly as given; adding again for the same number replaces
     * the earlier callback. The share-result handlers look it up by the raw pcCallingPartyNumber,
     * so the key must be the same string the native layer reports.
     */
    public static void addPreCallCallback(String number, PreCallInfoCallback cb) {
        LogApi.d("En_SciEnCallCbImpl", "setPreCallCb add PreCallInfoCB number:" + number);
        EnrichCallCallback.preCallCallbacks.put(number, cb);
    }

    /**
     * Absent numbers are a no-op; the containsKey check only decides whether anything is logged.
     */
    public static void removePreCallCallback(String number) {
        if (EnrichCallCallback.preCallCallbacks.containsKey(number)) {
            LogApi.d("En_SciEnCallCbImpl", "removePreCallCb remove CallBack number:" + number);
            EnrichCallCallback.preCallCallbacks.remove(number);
        }
    }

    /**
     * 读取并移除与号码相关联的sesssion id
     */
    public long getAndRemoveSessionId(String peerNumber) {
        // The key is normalized with getOnlyUri, as in sciEnCbSetRecvCallSessInvite. That handler
        // applies getUriUserPart first, so an id is found only when getOnlyUri maps this
        // peerNumber to the same string.
        String address = SysApi.PhoneUtils.getOnlyUri(peerNumber);
        // 0 is returned when nothing is pending, so a caller cannot tell a missing entry from a
        // stored id of 0.
        long dwSessId = 0;
        if (this.pendingSessionIds.containsKey(address)) {
            // Removing makes each stored id readable once. Later calls for that address return 0
            // until another invite stores a new id.
            dwSessId = this.pendingSessionIds.remove(address);
        }
        LogApi.d("En_SciEnCallCbImpl", "getAndRemoveCallComposerSessId peerNumber : " + peerNumber + ", address: ******, dwSessId: " + dwSessId);
        return dwSessId;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetRecvPreCallInfo(String pcRichCardId, String pcCallingPartyNumber, String pcTitle, String pcImageUri, String pcLatitude, String pcLongitude, String pcAddress, String pcDescription, int iShowNotify) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnSetRecvPreCallInfo, compId:" + pcRichCardId + " peerNumber:" + pcCallingPartyNumber + " latitude:" + pcLatitude + " longitude:" + pcLongitude + " isImportant:" + iShowNotify);
        Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_RECEIVE_COMPOSER_INFO_NTY");
        if (pcCallingPartyNumber != null) {
            intent.putExtra("peerNumber", MessageUtil.getUriUserPart(pcCallingPartyNumber));
        }
        if (pcRichCardId != null) {
            intent.putExtra("callComposerId", pcRichCardId);
        }
        if (pcTitle != null) {
            intent.putExtra("title", pcTitle);
        }
        if (pcImageUri != null) {
            intent.putExtra("imageInfo", pcImageUri);
        }
        if (pcLatitude != null) {
            intent.putExtra("latitude", pcLatitude);
        }
        if (pcLongitude != null) {
            intent.putExtra("longitude", pcLongitude);
        }
        if (pcAddress != null) {
            intent.putExtra("addressTitle", pcAddress);
        }
        if (pcDescription != null) {
            intent.putExtra("subtitle", pcDescription);
        }
        // -1 means "not given": in that case the isImportant extra is left out rather than sent as
        // -1.
        if (iShowNotify != -1) {
            intent.putExtra("isImportant", iShowNotify);
        }
        // LocalBroadcastManager delivers only to receivers registered with it inside this process.
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbRecvPreCallImageInfo(String pcRichCardId, String pcCallingPartyNumber, String pcImageBuff, long dwImageSize) {
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetPreCallInfoDeliveryed(String pcCallingPartyNumber) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetPreCallInfoDeliveryed number : " + pcCallingPartyNumber);
        String peerNumber = MessageUtil.getUriUserPart(pcCallingPartyNumber);
        Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT");
        intent.putExtra("localNumber", peerNumber);
        intent.putExtra("result", 2);
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetPreCallImageDisplayed(String pcCallingPartyNumber) {
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetSharePreCallInfoOk(String pcCallingPartyNumber, int iEnrichType, long dwMsgId) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetSharePreCallInfoOk number : " + pcCallingPartyNumber + ",dwMsgId:" + dwMsgId);
        if (iEnrichType == 4 || iEnrichType == 5) {
            return ShareSketchConversation.broadcastSketchInfoSendStatus(pcCallingPartyNumber, 0, dwMsgId);
        }
        String peerNumber = MessageUtil.getUriUserPart(pcCallingPartyNumber);
        Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT");
        intent.putExtra("localNumber", peerNumber);
        intent.putExtra("result", 0);
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);

        // The callback stays registered after being notified, and the return value of
        // onPreCallResult is ignored; removePreCallCallback is the only way to drop it.
        if (pcCallingPartyNumber != null && EnrichCallCallback.preCallCallbacks.get(pcCallingPartyNumber) != null) {
            PreCallInfoCallback preCallInfoCallback = EnrichCallCallback.preCallCallbacks.get(pcCallingPartyNumber);
            preCallInfoCallback.onPreCallResult(pcCallingPartyNumber, 0);
        }
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetSharePreCallInfoFailed(String pcCallingPartyNumber, int iEnrichType, long dwMsgId) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetSharePreCallInfoFailed  number : " + pcCallingPartyNumber + ",dwMsgId:" + dwMsgId);
        if (iEnrichType == 4 || iEnrichType == 5) {
            return ShareSketchConversation.broadcastSketchInfoSendStatus(pcCallingPartyNumber, 1, dwMsgId);
        }
        String peerNumber = MessageUtil.getUriUserPart(pcCallingPartyNumber);
        Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_SEND_COMPOSER_INFO_RESULT");
        intent.putExtra("localNumber", peerNumber);
        intent.putExtra("result", 1);
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        if (pcCallingPartyNumber != null && EnrichCallCallback.preCallCallbacks.get(pcCallingPartyNumber) != null) {
            PreCallInfoCallback preCallInfoCallback = EnrichCallCallback.preCallCallbacks.get(pcCallingPartyNumber);
            preCallInfoCallback.onPreCallResult(pcCallingPartyNumber, 1);
        }
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSendPostCallNoteResult(long dwNoteId, String pcErrMsg, int iStatusCode) {
        PostCallManager.reportSendNoteResult(dwNoteId, pcErrMsg, iStatusCode);
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetRecvCallSessInvite(long dwSessId, String pcCallingPartyNumber, int iEnrichType) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetRecvCallSessInvite peerNumber : " + pcCallingPartyNumber + ", iEnrichType: " + iEnrichType);
        String peerNumber = MessageUtil.getUriUserPart(pcCallingPartyNumber);
        String address = SysApi.PhoneUtils.getOnlyUri(peerNumber);
        if (iEnrichType == 1) {
            LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetRecvCallSessInvite address=" + address);
            pendingSessionIds.put(address, dwSessId);
            Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_NTY");
            intent.putExtra("peerNumber", peerNumber);
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        } else if (iEnrichType == 4) {
            pendingSessionIds.put(address, dwSessId);
            Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_CREATE_SHARESKETCH_SESSION_NTY");
            intent.putExtra("Number", peerNumber);
            intent.putExtra("SketchType", 0);
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        } else if (iEnrichType == 5) {
            pendingSessionIds.put(address, dwSessId);
            Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_CREATE_SHARESKETCH_SESSION_NTY");
            intent.putExtra("Number", peerNumber);
            intent.putExtra("SketchType", 1);
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        } else {
            // Any other enrich type is accepted at once using the original, unstripped number. Its
            // session id is never stored, so getAndRemoveSessionId returns 0 for it.
            SciIm.imAcceptCallSessionNative(dwSessId, pcCallingPartyNumber, iEnrichType);
        }
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetCallSessAccepted(String pcCallingPartyNumber, int iEnrichType) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetCallSessAccepted number=" + pcCallingPartyNumber + " iEnrichType=" + iEnrichType);
        String action = "com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_RESULT";
        if (iEnrichType == 2 || iEnrichType == 3) {
            action = "com.hihonor.rcs.postcall.ACTION_SESS_STAT";
        }
        if (iEnrichType == 4 || iEnrichType == 5) {
            return ShareSketchConversation.onCallSessAccepted(pcCallingPartyNumber, iEnrichType);
        }
        return broadcastCallSessResult(action, pcCallingPartyNumber, CallComposerConversation.CallSessionStatus.CONNECTED.getLabel(), 200);
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetCallSessAlerting(String pcCallingPartyNumber, int iEnrichType) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetCallSessAlerting number=" + pcCallingPartyNumber + " iEnrichType=" + iEnrichType);
        return ShareSketchConversation.broadcastSketchSessStatus(pcCallingPartyNumber, 2);
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetCallSessCanceled(String pcCallingPartyNumber, int iEnrichType) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetCallSessCanceled number=" + pcCallingPartyNumber + " iEnrichType=" + iEnrichType);
        return ShareSketchConversation.broadcastSketchSessStatus(pcCallingPartyNumber, 3);
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetCallSessEstabing(String pcCallingPartyNumber, int iEnrichType) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetCallSessEstabing number=" + pcCallingPartyNumber + " iEnrichType=" + iEnrichType);
        return ShareSketchConversation.broadcastSketchSessStatus(pcCallingPartyNumber, 1);
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetCallSessRejected(String pcCallingPartyNumber, int iEnrichType, int iStatus) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetCallSessRejected number=" + pcCallingPartyNumber + " iEnrichType=" + iEnrichType + " iStatus:" + iStatus);
        String action = "com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_RESULT";
        if (iEnrichType == 2 || iEnrichType == 3) {
            action = "com.hihonor.rcs.postcall.ACTION_SESS_STAT";
        }
        if (iEnrichType == 4 || iEnrichType == 5) {
            return ShareSketchConversation.onCallSessRejected(pcCallingPartyNumber, iEnrichType, iStatus);
        }
        return broadcastCallSessResult(action, pcCallingPartyNumber, CallComposerConversation.CallSessionStatus.UNCONNECTED.getLabel(), iStatus);
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbSetCallSessReleased(String pcCallingPartyNumber, int iEnrichType, int iStatus) {
        String action = "com.hihonor.rcs.enrichcall.EVENT_CREATE_CALL_SESSION_RESULT";
        if (iEnrichType == 2 || iEnrichType == 3) {
            action = "com.hihonor.rcs.postcall.ACTION_SESS_STAT";
        }
        if (iEnrichType == 4 || iEnrichType == 5) {
            return ShareSketchConversation.onCallSessReleased(pcCallingPartyNumber, iEnrichType, iStatus);
        }
        return broadcastCallSessResult(action, pcCallingPartyNumber, CallComposerConversation.CallSessionStatus.RELEASED.getLabel(), iStatus);
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbRecvPostCallNote(String pcCallingPartyNumber, String pcTitle, String pcSubject, String pcUserDisplayName, String pcImageUrl, String pcUrl, String pcImageName, String pcIconUrl, String pcNoteContent, int iEnrichType) {
        PostCallManager.onReceiveNewNote(pcCallingPartyNumber, pcTitle, pcSubject, pcUserDisplayName, pcImageUrl, pcUrl, pcImageName, pcIconUrl, pcNoteContent, iEnrichType);
        return 0;
    }

    @Override // com.hihonor.sci.SciImCb.EnCallback
    public int sciEnCbRecvSketchInfo(String pcPeerNumber, int iEnrichType, String pcUrlId, int iColor, String pcBgColor, int iWidth, String pcPath, String pcObjectUrl, int iType, String pcData, String pcSubject, String pcBody, String pcFooter, String pcPathUrl, String pcImgSize, String pcVideoUrl) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbRecvSketchInfo pcUri : " + pcPeerNumber + " iEnrichType : " + iEnrichType + " action : " + pcUrlId + " drawColor : " + iColor + " drawWidth : " + pcBgColor + " isErase : " + iWidth + " imgUrl : " + pcPath + " drawPoints : ******backgroundColor:" + iType + " boundPoints : ******markerTitle:" + pcSubject + " markerSnippet : " + pcBody + "markerPoint:****** markerId : " + pcPathUrl + "removeId:" + pcImgSize + " userPoint : ******");
        ShareSketchConversation.onRecvSketchInfo(pcPeerNumber, iEnrichType, pcUrlId, iColor, pcBgColor, iWidth, pcPath, pcObjectUrl, iType, pcData, pcSubject, pcBody, pcFooter, pcPathUrl, pcImgSize, pcVideoUrl);
        return 0;
    }

    /**
     * Shared by the accepted, rejected and released handlers. It puts the status label in
     * "callSessionStatus", the numeric code in "callSessionIStatus" and the peer's user part in
     * "localNumber". For example, a rejection of type 2 with iStatus 5 sends the postcall action
     * with UNCONNECTED's label and code 5. It returns 0 so callers can return its result directly.
     */
    public final int broadcastCallSessResult(String action, String pcCallingPartyNumber, String sessConnStatus, int iStatus) {
        LogApi.d("En_SciEnCallCbImpl", "sciEnCbSetCallSessResult number=" + pcCallingPartyNumber + " sessConnStatus=" + sessConnStatus + " iStatus=" + iStatus + " action=" + action);
        String peerNumber = MessageUtil.getUriUserPart(pcCallingPartyNumber);
        Intent intent = new Intent(action);
        intent.putExtra("callSessionStatus", sessConnStatus);
        intent.putExtra("callSessionIStatus", iStatus);
        intent.putExtra("localNumber", peerNumber);
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        return 0;
    }

    /**
     * Invoked with the raw number as the native layer reported it, and with 0 after a successful
     * share or 1 after a failed one. The int it returns is ignored here.
     */
    public interface PreCallInfoCallback {

        int onPreCallResult(String callNumber, int result);
    }
}
