/*
 * Keeps sketch-sharing sessions with peers in a static concurrent map keyed by normalized number.
 * It also turns native session callbacks and incoming sketch data into local broadcasts, and
 * checks outgoing sketch actions before passing them to SciIm. A session is made by
 * getOrCreateConversation. When the call session is accepted, a "version" action is sent, and a
 * peer receiving "version" broadcasts status 5 so drawing can start. Closing sets the shared
 * closing flag and sends "close". A later release with closing set broadcasts status 6 and removes
 * the entry; otherwise it broadcasts status 7 and the entry stays.
 */
package app.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciLog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareSketchConversation implements Serializable {

    private static final long serialVersionUID = 3240855328488596141L;

    /**
     * Keys come from SysApi.PhoneUtils.getOnlyUri. getOrCreateConversation first normalizes the
     * number further (normalizeAddress, adjustNumberX, user part), while findConversation and
     * removeConversation apply getOnlyUri to the argument as given.
     */
    public static Map<String, ShareSketchConversation> sessions = new ConcurrentHashMap<String, ShareSketchConversation>();

    // 会话类型，由toSessionType转换得到
    public int enrichType;
    public String number;
    // 会话正在释放
    public Boolean closing = Boolean.valueOf(false);
    /**
     * Incremented just before each native share call, so the first action sent carries sequence 1.
     */
    public long actionSeq = 0L;
    public long lastActionId = -1L;

    // 广播草图发送结果
    public static int broadcastSketchInfoSendStatus(String number, int iStatus, long dwMsgId) {
        // The number is broadcast as given, unlike broadcastSketchSessStatus, which strips it to
        // its user part first. Both return 0 in every case.
        SciLog.logApi("ShareSketchConversation", "broadCastSketchInfoSendStatus number=" + number
                + " iStatus=" + iStatus + " dwMsgId=" + dwMsgId);
        Intent intent =
                new Intent("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO_SEND_RESULT");
        intent.putExtra("SketchInfoSendResult", iStatus);
        intent.putExtra("Number", number);
        intent.putExtra("ActionId", dwMsgId);
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        return 0;
    }

    // 分享草图状态变化时发送消息
    public static int broadcastSketchSessStatus(String number, int iStatus) {
        SciLog.logApi("ShareSketchConversation",
                "broadCastSketchSessStatus number=" + number + " iStatus=" + iStatus);
        number = MessageUtil.getUriUserPart(number);
        Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_SESSION_STATUS");
        intent.putExtra("SessionStatus", iStatus);
        intent.putExtra("Number", number);
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        return 0;
    }

    /**
     * Returns null for a null or empty number. An existing entry is returned unchanged, so
     * iEnrichType only matters on creation; for example, creating with 0 stores type 4.
     */
    public static ShareSketchConversation getOrCreateConversation(String number, int iEnrichType) {
        SciLog.logApi("ShareSketchConversation", "getConversation start");
        if (TextUtils.isEmpty(number)) {
            SciLog.logApi("ShareSketchConversation", "getConversation start number is empty");
            return null;
        }
        number = SciCfg.getUriUserPartNative(
                SysApi.PhoneUtils.adjustNumberX(ImMessageStore.normalizeAddress(number)));
        String key = SysApi.PhoneUtils.getOnlyUri(number);
        ShareSketchConversation conversation;
        if (sessions.containsKey(key)) {
            conversation = sessions.get(key);
            return conversation;
        } else {
            conversation = new ShareSketchConversation();
            conversation.number = number;
            conversation.enrichType = toSessionType(iEnrichType);

            sessions.put(key, conversation);
            SciLog.logApi("ShareSketchConversation", "getConversation end");
            return conversation;
        }
    }

    /**
     * Returns null when no entry matches; no normalization beyond getOnlyUri is done here.
     */
    public static ShareSketchConversation findConversation(String number) {
        SciLog.logApi("ShareSketchConversation", "getConversation start");
        number = SysApi.PhoneUtils.getOnlyUri(number);
        if (sessions.containsKey(number)) {
            return sessions.get(number);
        } else {
            return null;
        }
    }

    /**
     * Sending "version" to the peer lets its onRecvSketchInfo broadcast status 5. The method
     * returns 0 even when no conversation exists and nothing is sent.
     */
    public static int onCallSessAccepted(String number, int iEnrichType) {
        SciLog.logApi("ShareSketchConversation",
                "OnCallSessAccepted number=" + number + " iEnrichType=" + iEnrichType);
        ShareSketchConversation conversation = ShareSketchConversation.findConversation(number);
        if (conversation != null) {
            conversation.closing = Boolean.valueOf(false);

            Bundle bundle = new Bundle();
            bundle.putString("Action", "version");
            conversation.shareSketch(bundle);
        }
        return 0;
    }

    public static int onCallSessRejected(String number, int iEnrichType, int iStatus) {
        SciLog.logApi("ShareSketchConversation",
                "OnCallSessRejected number=" + number + " iStatus=" + iStatus);
        // A SIP 603 decline maps to status 4; any other rejection code maps to 7. The entry is
        // removed before listeners hear of it.
        int iStatusNew = 0;
        // SIP 603 Decline
        if (iStatus == 603) {
            iStatusNew = 4;
        } else {
            iStatusNew = 7;
        }

        removeConversation(number);
        broadcastSketchSessStatus(number, iStatusNew);
        return 0;
    }

    public static int onCallSessReleased(String number, int iEnrichType, int iStatus) {
        SciLog.logApi("ShareSketchConversation",
                "OnCallSessReleased number=" + number + " iStatus=" + iStatus);

        ShareSketchConversation conversation = ShareSketchConversation.findConversation(number);
        // The stored type is the converted one, so the caller's type must match it; for example, a
        // session created with 0 stores 4, and a release reported with 0 is ignored.
        if (conversation == null || conversation.enrichType != iEnrichType) {
            return 0;
        }

        // Without the closing flag the release is reported as 7 and the entry is kept in the map.
        int sessionStatus = 7;

        // 主动释放通话分享草图会话
        if (conversation.closing) {
            sessionStatus = 6;
            conversation.closing = Boolean.valueOf(false);
            ShareSketchConversation.removeConversation(number);
        }

        broadcastSketchSessStatus(number, sessionStatus);
        return 0;
    }

    public static void onRecvSketchInfo(String sender,
                                        int iEnrichType,
                                        String pwcAction,
                                        int dwDrawColor,
                                        String pwcDrawWidth,
                                        int bIsErase,
                                        String pwcImgUrl,
                                        String pcDrawPoints,
                                        int dwBkgrdColor,
                                        String pcBoundPoints,
                                        String pwcMarkerTitle,
                                        String pwcMarkerSnippet,
                                        String pcMarkerLatLng,
                                        String pcMarkerId,
                                        String pwcRemoveId,
                                        String pcUserLocations) {
        SciLog.logApi("ShareSketchConversation", "OnRecvSketchInfo number=" + sender);

        // "version" is handled before any lookup, so status 5 is broadcast even when no local
        // conversation exists.
        if (pwcAction != null && pwcAction.equals("version")) {
            SciLog.logApi("ShareSketchConversation",
                    "OnRecvSketchInfo action = version, notify session connected");
            // 对方收到版本号之后提示可以画图
            broadcastSketchSessStatus(sender, 5);
            return;
        }

        ShareSketchConversation conversation = ShareSketchConversation.findConversation(sender);

        // A received "close" flags closing and echoes "close" back. It does not return, so the
        // close data is also broadcast below.
        if (pwcAction != null && pwcAction.equals("close")) {
            SciLog.logApi("ShareSketchConversation", "OnRecvSketchInfo action = close");

            if (conversation != null) {
                conversation.closing = Boolean.valueOf(true);
                Bundle bundle = new Bundle();
                bundle.putString("Action", "close");
                conversation.shareSketch(bundle);
            }
        }

        String filepath = null;
        // 把对方发过来的图片复制到本地保存目录
        if (!TextUtils.isEmpty(pwcImgUrl)) {
            // The copy is named by the current time in milliseconds under the shareSketch folder.
            // The source is deleted only after a successful copy. Any failure leaves the Image
            // extra null.
            String timestamp = String.valueOf(System.currentTimeMillis());
            filepath = SysApi.FileUtils.getSaveFilePath() + "/shareSketch/" + timestamp;
            SciLog.logApi("ShareSketchConversation", "OnRecvSketchInfo filePath=" + filepath);
            try {
                File imgSrc = SysApi.FileUtils.createFile(pwcImgUrl);
                File imgDest = SysApi.FileUtils.createFile(filepath);
                boolean status = SysApi.FileUtils.copyfile(imgSrc, imgDest, false);
                if (status) {
                    SysApi.FileUtils.deleteFile(pwcImgUrl);
                } else {
                    filepath = null;
                }
            } catch (IOException e) {
                SciLog.logApi("ShareSketchConversation", "createFile mkdirs failed");
                filepath = null;
            }
        }

        // 通知app有新的草图信息到来
        String number = MessageUtil.getUriUserPart(sender);
        Intent intent = new Intent("com.hihonor.rcs.enrichcall.EVENT_SHARESKETCH_INFO");
        intent.putExtra("Number", number);
        intent.putExtra("Action", pwcAction);
        intent.putExtra("DrawColor", dwDrawColor);

        // When the width text is non-empty but cannot be parsed, the DrawWidth extra is still put,
        // as a null Float.
        Float drawWidth = null;
        if (!TextUtils.isEmpty(pwcDrawWidth)) {
            try {
                drawWidth = Float.valueOf(pwcDrawWidth);
            } catch (Exception e) {
                SciLog.logApi("ShareSketchConversation", e.getMessage());
            }
            intent.putExtra("DrawWidth", drawWidth);
        }

        // Any non-zero native flag counts as erase; for example, 2 becomes true.
        intent.putExtra("IsErase", Boolean.valueOf(bIsErase != 0));
        intent.putExtra("Image", filepath);
        // Hex-encoded point strings are decoded to double arrays only when non-empty; otherwise
        // the extra is absent, not null.
        if (!TextUtils.isEmpty(pcDrawPoints)) {
            intent.putExtra("DrawPoints", MessageUtil.convertHexStringToDoubleArray(pcDrawPoints));
        }
        intent.putExtra("BackGroundColor", dwBkgrdColor);
        if (!TextUtils.isEmpty(pcBoundPoints)) {
            intent.putExtra("BoundsPoints", MessageUtil.convertHexStringToDoubleArray(pcBoundPoints));
        }
        intent.putExtra("MarkerTitle", pwcMarkerTitle);
        intent.putExtra("MarkerSnippet", pwcMarkerSnippet);
        if (!TextUtils.isEmpty(pcMarkerLatLng)) {
            intent.putExtra("MarkerPoint", MessageUtil.convertHexStringToDoubleArray(pcMarkerLatLng));
        }
        intent.putExtra("MarkerId", pcMarkerId);
        intent.putExtra("RemoveId", pwcRemoveId);
        if (!TextUtils.isEmpty(pcUserLocations)) {
            intent.putExtra("UserPoint", MessageUtil.convertHexStringToDoubleArray(pcUserLocations));
        }
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
    }

    /**
     * Returns 0 whether or not an entry was removed.
     */
    public static int removeConversation(String number) {
        SciLog.logApi("ShareSketchConversation", "removeConversation start");
        number = SysApi.PhoneUtils.getOnlyUri(number);

        if (!sessions.containsKey(number)) {
            return 0;
        } else {
            sessions.remove(number);
        }

        return 0;
    }

    /**
     * Maps 0 to 4 and 1 to 5 and passes any other value through unchanged; for example, 4 stays 4.
     */
    public static int toSessionType(int iEnrichType) {
        int type = iEnrichType;
        if (0 == iEnrichType) {//主动发起
            type = 4;
        } else if (1 == iEnrichType) {//被动
            type = 5;
        }
        return type;
    }

    /**
     * The session id comes from EnrichCallCallback.getAndRemoveSessionId for this number, and the
     * native result code is returned as is.
     */
    public int acceptCallSession() {
        SciLog.logApi("ShareSketchConversation", "accept, start == ");

        long sessionId =
                EnrichCallCallback.getInstance().getAndRemoveSessionId(number);
        int res = SciIm.imAcceptCallSessionNative(sessionId, number, enrichType);
        return res;
    }

    public int terminate() {
        SciLog.logApi("ShareSketchConversation", "terminate start");
        // The flag must be set before "close" goes out so that the release callback reports status
        // 6.
        closing = Boolean.valueOf(true);
        Bundle bundle = new Bundle();
        bundle.putString("Action", "close");
        shareSketch(bundle);
        // The conversation is removed by onCallSessReleased, which reports the release as ours.
        return 0;
    }

    /**
     * The entry is removed before the native cancel, so it is gone even if the native call fails.
     */
    public int cancelCallSession() {
        SciLog.logApi("ShareSketchConversation", "cancel, start == ");
        ShareSketchConversation.removeConversation(number);
        int res = SciIm.imCancelCallSessionNative(number, enrichType);
        return res;
    }

    public int rejectCallSession() {
        SciLog.logApi("ShareSketchConversation", "reject, start == ");
        // The session id is fetched before the entry is removed, and both happen before the native
        // reject.
        long sessionId =
                EnrichCallCallback.getInstance().getAndRemoveSessionId(number);
        ShareSketchConversation.removeConversation(number);
        int res = SciIm.imRejectCallSessionNative(sessionId, number, enrichType);
        return res;
    }

    /**
     * Returns 1 for a null bundle or any failed check, otherwise the native result. Missing keys
     * read as Bundle defaults: colors 0, width 0.0f (so drawWidth is never null here), erase
     * false, arrays and strings null.
     */
    public int shareSketch(Bundle bundle) {
        SciLog.logApi("ShareSketchConversation", "shareSketech, start == ");
        if (bundle == null) {
            SciLog.e("ShareSketchConversation", "shareSketech, bundle is null.");
            return 1;
        }
        String action = bundle.getString("Action");
        int dwDrawColor = bundle.getInt("DrawColor");
        Float drawWidth = bundle.getFloat("DrawWidth");
        Boolean isErase = bundle.getBoolean("IsErase");
        String imgUrl = bundle.getString("Image");
        double[] drawPoints = bundle.getDoubleArray("DrawPoints");
        int dwBkgrdColor = bundle.getInt("BackGroundColor");
        double[] boundPoints = bundle.getDoubleArray("BoundsPoints");
        String title = bundle.getString("MarkerTitle");
        String snippet = bundle.getString("MarkerSnippet");
        double[] markerPoint = bundle.getDoubleArray("MarkerPoint");
        String markerId = bundle.getString("MarkerId");
        String removeId = bundle.getString("RemoveId");
        double[] userLocation = bundle.getDoubleArray("UserPoint");

        // Checks run in a fixed order: four point arrays, then the image. The first failure
        // returns 1 before actionSeq is touched.
        if (1 == checkPointArray2(drawPoints)) {
            SciLog.logApi("ShareSketchConversation",
                    "shareSketech checkPointArray(drawPoints) failed ");
            return 1;
        }
        if (1 == checkPointArray2(boundPoints)) {
            SciLog.logApi("ShareSketchConversation",
                    "shareSketech checkPointArray(boundPoints) failed ");
            return 1;
        }
        if (1 == checkPointArray2(markerPoint)) {
            SciLog.logApi("ShareSketchConversation",
                    "shareSketech checkPointArray(markerPoint) failed ");
            return 1;
        }
        if (1 == checkPointArray2(userLocation)) {
            SciLog.logApi("ShareSketchConversation",
                    "shareSketech checkPointArray(userPoint) failed ");
            return 1;
        }
        if (1 == checkImageSize(imgUrl)) {
            SciLog.logApi("ShareSketchConversation",
                    "shareSketech checkImgSize(imgUrl) failed ");
            return 1;
        }
        // 调用SCL框架前检查参数，每个字段最多保留1000个字符
        action = limitStringLength(action);
        title = limitStringLength(title);
        snippet = limitStringLength(snippet);
        markerId = limitStringLength(markerId);
        removeId = limitStringLength(removeId);

        String drawWidthS = floatToString(drawWidth);
        String drawPointsS = MessageUtil.convertDoubleArrayToHexString(drawPoints);
        String boundPointsS = MessageUtil.convertDoubleArrayToHexString(boundPoints);
        String markPointS = MessageUtil.convertDoubleArrayToHexString(markerPoint);
        String userLocationS = MessageUtil.convertDoubleArrayToHexString(userLocation);

        int eraseTmp = 0;
        if (isErase.booleanValue()) {
            eraseTmp = 1;
        }

        // Reached only after all checks pass, so a rejected action leaves the sequence unchanged.
        actionSeq++;
        return SciIm.imShareSketchNative(number, enrichType, action, dwDrawColor, drawWidthS,
                eraseTmp, imgUrl, drawPointsS, dwBkgrdColor, boundPointsS, title, snippet,
                markPointS, markerId, removeId, userLocationS, actionSeq);
    }

    public int createSketchSession() {
        SciLog.logApi("ShareSketchConversation", "createSketchSession.");
        // Differs from reConnectSession only in the last native flag; any non-zero native result
        // is reduced to 1.
        if (0 == SciIm.imCreateCallSessionNative(number, enrichType, false)) {
            return 0;
        }
        return 1;
    }

    public int reConnectSession() {
        SciLog.logApi("ShareSketchConversation", "reConnectSession.");
        if (0 == SciIm.imCreateCallSessionNative(number, enrichType, true)) {
            return 0;
        }
        return 1;
    }

    /**
     * Null stays null. A 1500-character string is cut to its first 1000 characters; 1000 or fewer
     * pass unchanged.
     */
    public final String limitStringLength(String s) {
        if (s == null) {
            return null;
        }
        int limitSize = 1000;
        if (s.length() > limitSize) {
            SciLog.logApi("ShareSketchConversation", "getConvertedString length " + s.length()
                    + "> " + limitSize + " ");
            s = s.substring(0, limitSize);
        }
        return s;
    }

    /**
     * A null path passes. A missing, unreadable or empty file has size 0 and fails. Size is
     * compared in whole kilobytes: 513023 bytes is 500 KB and passes, while 513024 bytes is 501 KB
     * and fails.
     */
    public final int checkImageSize(String path) {
        if (path == null) {
            return 0;
        }
        long filesize = 0;
        File file = new File(path);
        if (file.isFile() && file.canRead()) {
            filesize = file.length();
        }
        if (filesize > 0 && (filesize / 1024) <= 500L) {
            return 0;
        }
        SciLog.logApi("ShareSketchConversation", "checkImgSizeError, filesize(KB) ="
                + filesize / 1024 + ",IMAGE_FILE_MAX_SIZE=500");
        return 1;
    }

    /**
     * Null passes, and so does an empty array. Otherwise the length must be even and at most 4000
     * values, for example 2000 x,y pairs; 4001 or 3 values fail.
     */
    public final int checkPointArray2(double[] doubleArray) {
        if (doubleArray == null) {
            return 0;
        }
        if (doubleArray.length > 4000 || doubleArray.length % 2 != 0) {
            SciLog.logApi("ShareSketchConversation", "checkPointArray failed, doubleArray.length = "
                    + doubleArray.length);
            return 1;
        }
        return 0;
    }

    /**
     * Null gives null; otherwise Java's float text is used, for example 2.5f becomes "2.5".
     */
    public final String floatToString(Float floatValue) {
        if (floatValue == null) {
            return null;
        }
        return String.valueOf(floatValue);
    }


}
