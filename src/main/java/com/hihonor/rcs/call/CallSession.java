/*
 * Models one call session, identified by a numeric session id, and exposes the operations a caller
 * performs on it. Each instance holds call state filled in by its constructor and setters: status,
 * real type and displayed type, peer, error and SIP cause codes, and the start time. Most control
 * methods, such as accept, hold, mute, transfer, video, conference invite or kick, and QoS
 * queries, log through SciLog and then forward sessionId to the native SciCall layer or to
 * _CallApi. Equality and hashing depend only on sessionId, so two objects with the same id count
 * as the same call in collections. Conference participant statuses are pushed to ConferenceApi
 * only after the native invite or kick call returns 0.
 */
package com.hihonor.rcs.call;

import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.rcs.common.PeerInfo;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCall;
import com.hihonor.sci.SciCallAudioQosInfo;
import com.hihonor.sci.SciCallVideoQosInfo;
import com.hihonor.sci.SciLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable with a fixed serialVersionUID, so the instance fields form the serialized form;
 * renaming or retyping them changes what older serialized sessions can be read back into.
 */
public class CallSession implements Serializable {
    /**
     * Call state codes 0 to 8 held in status and changed only through setStatus; nothing in this
     * class moves between them by itself.
     */
    public static final int STATUS_IDLE = 0;

    public static final int STATUS_OUTGOING = 1;

    public static final int STATUS_INCOMING = 2;

    public static final int STATUS_ALERTING = 3;

    public static final int STATUS_CONNECTED = 4;

    public static final int STATUS_HOLD = 5;

    public static final int STATUS_HELD = 6;

    public static final int STATUS_FORWARDED = 7;

    public static final int STATUS_ANSWERING = 8;

    /**
     * Values for type and originType; accept and acceptWithExtParas act on TYPE_AUDIO and
     * TYPE_VIDEO only.
     */
    public static final int TYPE_AUDIO = 0;

    public static final int TYPE_VIDEO = 1;

    public static final int TYPE_VIDEO_SHARE = 2;

    /**
     * Audio file format codes, numbered consecutively from 0x00 to 0x04.
     */
    public static final int CALL_AUDIO_FILE_WAV8BIT = 0x00;

    public static final int CALL_AUDIO_FILE_WAV16BIT = 0x01;

    public static final int CALL_AUDIO_FILE_PCMA = 0x02;

    public static final int CALL_AUDIO_FILE_PCMU = 0x03;

    public static final int CALL_AUDIO_FILE_G729 = 0x04;

    /**
     * Selectors for getSipContent; each of 0x00 to 0x05 has its own case there, and any other
     * value yields null.
     */
    public static final int SIP_CONTENT_TYPE_FROM_URI = 0x00;

    public static final int SIP_CONTENT_TYPE_PAI_URI = 0x01;

    public static final int SIP_CONTENT_TYPE_CONF_INFO = 0x02;

    public static final int SIP_CONTENT_TYPE_PAI_SIP_URI = 0x03;

    public static final int SIP_CONTENT_TYPE_P_ASSERTED_SERVICE = 0x04;

    public static final int SIP_CONTENT_TYPE_AC_GEN_VAL = 0x05;

    // 获取对端用户代理字符串,相关参数
    public static final String GET_PEER_USER_AGENT_PRODUCT_NAME = "productName";

    /**
     * Together with the product-name key, these are the only keys getPeerUserAgentInfoByParameter
     * accepts, matched with equals, so the case must be exact.
     */
    public static final String GET_PEER_USER_AGENT_PRODUCT_VERSION = "productVersion";

    public static final String GET_PEER_USER_AGENT_PRODUCT_COMMENT = "productComment";

    /**
     * Audio source codes, numbered consecutively from 0x00 to 0x03.
     */
    public static final int CALL_AUDIO_SOURCE_MIC = 0x00;

    public static final int CALL_AUDIO_SOURCE_HORN = 0x01;

    public static final int CALL_AUDIO_SOURCE_MIXED = 0x02;

    public static final int CALL_AUDIO_SOURCE_STEREO = 0x03;

    /**
     * Record type codes grouped by media: audio uses 1 to 3, video 4 to 6 and video share 7 to 9,
     * each group ordered incoming, outgoing, missing.
     */
    public static final int TYPE_AUDIO_OUTGOING = 0x02;

    public static final int TYPE_VIDEO_OUTGOING = 0x05;

    public static final int TYPE_AUDIO_INCOMING = 0x01;

    public static final int TYPE_VIDEO_INCOMING = 0x04;

    public static final int TYPE_AUDIO_MISSING = 0x03;

    public static final int TYPE_VIDEO_MISSING = 0x06;

    public static final int TYPE_VIDEO_SHARE_OUTGOING = 0x08;

    public static final int TYPE_VIDEO_SHARE_INCOMING = 0x07;

    public static final int TYPE_VIDEO_SHARE_MISSING = 0x09;

    private static final int TYPE_AUDIO_PARAMETER_COUNT = 6;

    private static final int TYPE_VIDEO_PARAMETER_COUNT = 8;

    /**
     * Body type and minor type values that can be passed to callSendInfo.
     */
    public static final int INFO_BODY_MINOR_TYPE_XML = 0x2C;

    public static final int INFO_BODY_TYPE_APPLICATION = 0x05;

    // 通话信息查询项
    public static final int TYPE_CALL_INFO_H264_SEND_PAYLOAD = 0x15;

    public static final int TYPE_CALL_INFO_H264_RECV_PAYLOAD = 0x16;

    public static final int TYPE_CALL_INFO_H264_CDC_PAYLOAD = 0x17;

    public static final int TYPE_CALL_INFO_H264_BIT_RATE = 0x18;

    public static final int TYPE_CALL_INFO_H264_FRAME_RATE = 0x19;

    public static final int TYPE_CALL_INFO_H264_X_RES = 0x1A;

    public static final int TYPE_CALL_INFO_H264_Y_RES = 0x1B;

    /**
     * Same values as TYPE_CALL_INFO_H264_X_RES and TYPE_CALL_INFO_H264_Y_RES (0x1A and 0x1B), so
     * either name queries the same item.
     */
    public static final int TYPE_VIDEO_INFO_H264_X_RES = 0x1A;

    public static final int TYPE_VIDEO_INFO_H264_Y_RES = 0x1B;

    public static final int TYPE_CALL_INFO_H264_CURR_PROFILE = 0x23;

    /**
     * Remote media address items run 0x11 to 0x14, just below the H264 items that start at 0x15.
     */
    public static final int TYPE_CALL_INFO_REMOTE_AUDIO_IP = 0x11;

    public static final int TYPE_CALL_INFO_REMOTE_AUDIO_PORT = 0x12;

    public static final int TYPE_CALL_INFO_REMOTE_VIDEO_IP = 0x13;

    public static final int TYPE_CALL_INFO_REMOTE_VIDEO_PORT = 0x14;

    /**
     * 共享方向：发送端
     */
    public static final int TYPE_SHARE_DIRECT_SEND = 1;

    /**
     * 共享方向：接收端
     */
    public static final int TYPE_SHARE_DIRECT_RECV = 2;

    /**
     * 0xFF, that is 255.
     */
    public static final int INVALID_ID = 0xFF;

    /**
     * Values reported by getErrCode; the field holds whatever the constructor or setErrCode
     * stored, with no range check.
     */
    public static final int ERRCODE_OK = 0;

    public static final int ERRCODE_FAILED = 1;

    public static final int ERRCODE_SERVER_DISCONNECTED = 2;

    public static final int ERRCODE_EXIST_CS_CALL = 3;

    /**
     * Fixed so that serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8076738102077130834L;

    /**
     * 通话错误码
     */
    private int errCode;

    /**
     * 保存好会话的类型：即音频/视频
     */
    private int type;

    /**
     * CALL类型:音频、视频、视频共享
     */
    private int originType;

    /**
     * 通话peer
     */
    private PeerInfo peer;

    /**
     * 所有操作的句柄: 同时，也是唯一/主要的标识
     */
    private long sessionId;

    /**
     * '0' IDLE '1' OUTGOING '2' INCOMING '3' ALERTING '4' CONNECTED
     * '5' HOLDING '6' HELD '7' FORWARDED '8' ANSWERING
     */
    private int status;

    /**
     * 通话时长
     */
    private int duration = 0;

    /**
     * Milliseconds since the epoch, captured at construction; calcDuration measures elapsed time
     * from this value.
     */
    private long occurDate;

    /**
     * Stays 0 until setRingtype maps a recognised Alert-Info type to a value from 1 to 6.
     */
    private int ringtype = 0;

    /**
     * These three SIP and Q.850 values are only stored and returned here; no method of this class
     * reads them for decisions.
     */
    private long sipStatusCode;

    private long q850Cause;

    private long sipCause;

    private String warningText;

    private boolean isInComing;

    /**
     * Starts true and is cleared only by terminate(), so it reads false only after this side asked
     * to end the call.
     */
    private boolean isTerminatedByPeer = true;

    private boolean isWithEarlyMedia = false;

    private boolean isConf = false;

    // 是否未知类型
    private boolean isUnknowType = true;

    // 用于存储呼叫拨号的历史呼叫号码列表
    private List<String> pcHiInfoNumsList;

    /**
     * Both diagnosis fields are also reset in the constructor to these same defaults.
     */
    private int diagnosesResult = 0;

    private int diagnosesSrc = 0x0f;

    private boolean autoAnswer;

    /**
     * Tag for the SciLog lines and the null check in equals; the LogApi error lines elsewhere use
     * "V2OIP" instead.
     */
    private static String TAG = "CallApi";

    /**
     * 构造函数说明
     * @param errCode int
     * @param type int
     * @param originType int
     * @param peer PeerInfo
     * @param sessionId long
     * @param status int
     * @param isInComing boolean
     * @param isConf boolean
     * @param isUnknowType boolean
     */
    public CallSession(int errCode, int type, int originType, PeerInfo peer,
            long sessionId, int status, boolean isInComing, boolean isConf,
            boolean isUnknowType) {
        // Fields not set here keep their initializers: duration 0, ringtype 0, isTerminatedByPeer
        // true, isWithEarlyMedia false, autoAnswer false and a null history list.
        this.errCode = errCode;
        this.type = type;
        this.originType = originType;
        this.peer = peer;
        this.sessionId = sessionId;
        this.status = status;
        // The clock is read when the object is created, so calcDuration counts from construction
        // unless setOccurDate moves the base.
        occurDate = System.currentTimeMillis();
        this.isInComing = isInComing;
        this.isConf = isConf;
        diagnosesResult = 0;
        diagnosesSrc = 0x0f;
        this.isUnknowType = isUnknowType;
    }

    /**
     * 取得通话的ID
     * @return long 唯一标识一通通话的ID
     */
    public long getSessionId() {
        return sessionId;
    }

    /**
     * 设置通话ID，用于更新
     * @param sessionId long
     */
    public void setSessionId(long sessionId) {
        // Changing the id also changes equals and hashCode, so an instance already stored in a
        // hash-based collection under the old id won't be found there after this call.
        this.sessionId = sessionId;
    }

    /**
     * 取得该通电话的Peer
     * @return Peer
     */
    public PeerInfo getPeer() {
        return peer;
    }

    /**
     * 设置通话的peer,用于更新
     * @param peer PeerInfo
     */
    public void setPeer(PeerInfo peer) {
        this.peer = peer;
    }

    /**
     * 取得通话该通电话的状态：
     * <ul>
     * <li>'0' IDLE</li>
     * <li>'1' OUTGOING</li>
     * <li>'2' INCOMING</li>
     * <li>'3' ALERTING</li>
     * <li>'4' CONNECTED </li>
     * <li>'5' HOLDING</li>
     * <li>'6' HELD</li>
     * <li>'7'  FORWARDED</li>
     * <li>'8' ANSWERING</li>
     * </ul>
     * @return 通话的状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置通话的状态
     * @param status int
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 取得通话的类型：即音频/视频/视频共享
     * @return 通话类型：
     * <ul>
     * <li>TYPE_AUDIO 音频</li>
     * <li>TYPE_VIDEO 视频</li>
     * <li>TYPE_VIDEO_SHARE 视频共享</li>
     * </ul>
     */
    public int getType() {
        return type;
    }

    /**
     * 设置该通话的类型
     * @param type int
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置该通话的初始化目标类型
     * @param originType int
     */
    public void setOriginType(int originType) {
        this.originType = originType;
    }

    /**
     * 获取本地通话应用层上显示类型，可能和实际通话类型type不同
     * @return 通话应用层显示类型：
     * <ul>
     * <li>TYPE_AUDIO 音频</li>
     * <li>TYPE_VIDEO 视频</li>
     * <li>TYPE_VIDEO_SHARE 视频共享</li>
     * </ul>
     */
    public int getDetailsType() {
        // Returns originType, not type, so the displayed kind can differ from the negotiated media
        // kind that getType reports.
        return originType;
    }

    /**
     * 取得该通话的错误码，错误码取值：
     * <ul>
     * <li>ERRCODE_OK 0</li>
     * <li>ERRCODE_FAILED 1</li>
     * <li>ERRCODE_SERVER_DISCONNECTED 2</li>
     * <li>ERRCODE_EXIST_CS_CALL 3</li>
     * </ul>
     * @return int
     */
    public int getErrCode() {
        return errCode;
    }

    /**
     * 设置错误码
     * @param errCode int
     */
    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getDiagnosesResult() {
        return diagnosesResult;
    }

    public void setDiagnosesResult(int diagnosesResult) {
        this.diagnosesResult = diagnosesResult;
    }

    public int getDiagnosesSrc() {
        return diagnosesSrc;
    }

    public void setDiagnosesSrc(int diagnosesSrc) {
        this.diagnosesSrc = diagnosesSrc;
    }

    public long getOccurDate() {
        return occurDate;
    }

    public void setOccurDate(long occurDate) {
        // Moving this value shifts every later calcDuration result, because that method subtracts
        // it from the current time.
        this.occurDate = occurDate;
    }

    /**
     * 获取持续时间
     * @return int
     */
    public int getDuration() {
        // Returns the value cached by the last calcDuration call; it stays 0 until calcDuration
        // runs.
        return duration;
    }

    /**
     * 边通话边计算时间
     * @return int 当前通话持续时间
     */
    public int calcDuration() {
        // Whole seconds, truncated by integer division: with 65,900 ms elapsed, 65900 / 1000 gives
        // 65, which is cached in duration and returned.
        duration = (int) ((System.currentTimeMillis() - occurDate) / 1000);
        return duration;
    }

    public long getSipStatusCode() {
        return sipStatusCode;
    }

    public void setSipStatusCode(long sipStatusCode) {
        this.sipStatusCode = sipStatusCode;
    }

    public long getQ850Cause() {
        return q850Cause;
    }

    public void setQ850Cause(long q850Cause) {
        this.q850Cause = q850Cause;
    }

    public long getSipCause() {
        return sipCause;
    }

    public void setSipCause(long sipCause) {
        this.sipCause = sipCause;
    }

    public String getWarningText() {
        return warningText;
    }

    public void setWarningText(String warningText) {
        this.warningText = warningText;
    }

    public boolean isInComing() {
        return isInComing;
    }

    public void setInComing(boolean isInComing) {
        this.isInComing = isInComing;
    }

    public boolean isTerminatedByPeer() {
        return isTerminatedByPeer;
    }

    public boolean isWithEarlyMedia() {
        return isWithEarlyMedia;
    }

    public void setWithEarlyMedia(boolean isWithEarlyMedia) {
        this.isWithEarlyMedia = isWithEarlyMedia;
    }

    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    public void setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
    }

    /**
     * 根据Alert-Info类型设置振铃类型
     * @param alertInfo long
     */
    public void setRingtype(long alertInfo) {
        // The long argument is narrowed to int before the native layer maps it to an Alert-Info
        // type code.
        int alertInfoType = SciCall.getAlertInfoTypeNative((int) alertInfo);

        // Types 8 through 13 map in order to ringtype 1 through 6; for example, type 10 gives 3.
        // Any other type leaves ringtype at its previous value.
        if (8 == alertInfoType) {
            ringtype = 1;
        }
        else if (9 == alertInfoType) {
            ringtype = 2;
        }
        else if (10 == alertInfoType) {
            ringtype = 3;
        }
        else if (11 == alertInfoType) {
            ringtype = 4;
        }
        else if (12 == alertInfoType) {
            ringtype = 5;
        }
        else if (13 == alertInfoType) {
            ringtype = 6;
        }
    }

    /**
     * Returns 0 if setRingtype was never called or never matched a known type.
     */
    public int ringType() {
        return ringtype;
    }

    /**
     * 获取会话相关呼叫历史号码列表
     * @return List<String>
     */
    public List<String> getHistoryInfoNumList() {
        // Returns the stored list reference itself, which is null until setHistoryInfoNumList is
        // called; the setter also stores the caller's list as-is, so both sides share one list.
        return pcHiInfoNumsList;
    }

    /**
     * 设置历史号码列表
     * @param hiInfoNumsList List<String>
     */
    public void setHistoryInfoNumList(List<String> hiInfoNumsList) {
        pcHiInfoNumsList = hiInfoNumsList;

    }

    /**
     * 是否多方通话
     * @return boolean
     */
    public boolean isConf() {
        return isConf;
    }

    /**
     * 设置是否多方通话
     * @param isConf boolean
     */
    public void setIsConf(boolean isConf) {
        this.isConf = isConf;
    }

    /**
     * 设置呼叫类型是否未知
     * @param isUnknowType boolean
     */
    public void setIsUnknowType(boolean isUnknowType) {
        this.isUnknowType = isUnknowType;
    }

    /**
     * 是否未知通话类型
     * @return boolean
     */
    public boolean isUnknowType() {
        return isUnknowType;
    }

    /**
     * 加入视频通话
     */
    public void addVideo() {
        SciLog.logApi(TAG, "addVideo ID:" + sessionId);
        // Starts the upgrade to video by delegating to _CallApi; the result is not reported back.
        _CallApi.addVideoX(sessionId);
    }

    /**
     * 接听通话
     * @param type int
     * @see CallSession#TYPE_AUDIO
     * @see CallSession#TYPE_VIDEO
     */
    public void accept(int type) {
        // Only TYPE_AUDIO and TYPE_VIDEO answer the call; TYPE_VIDEO_SHARE (2) or any other value
        // reaches default, which only logs.
        switch (type) {
            case CallSession.TYPE_AUDIO:
                SciLog.logApi(TAG, "accept audio ID:" + sessionId);
                _CallApi.acceptAudioCall(sessionId);
                break;

            case CallSession.TYPE_VIDEO:
                SciLog.logApi(TAG, "accept video ID:" + sessionId);
                _CallApi.acceptVideoCallX(sessionId);
                break;

            // No accept request is sent on this path, so the call stays unanswered.
            default:
                SciLog.logApi(TAG, "accept invalid ID:" + sessionId);
                break;
        }
    }

    /**
     * 接受添加视频
     */
    public void acceptAddVideo() {
        SciLog.logApi(TAG, "acceptAddVideo ID:" + sessionId);
        _CallApi.acceptAddingVideoX(sessionId);
    }

    /**
     * 带扩展参数接听通话
     * @param type int
     * @param videoParam 视频参数
     */
    public void acceptWithExtParas(int type, Intent videoParam) {
        switch (type) {
            case CallSession.TYPE_AUDIO:
                SciLog.logApi(TAG, "accept audio ID:" + sessionId);
                _CallApi.acceptAudioCall(sessionId);
                break;

            case CallSession.TYPE_VIDEO:
                SciLog.logApi(TAG, "accept acceptWithExtParas ID:" + sessionId);
                // videoParam is passed only for video; the audio case accepts without it.
                _CallApi.acceptVideoCallWithExtParas(sessionId, videoParam);
                break;

            default:
                SciLog.logApi(TAG, "accept invalid ID:" + sessionId);
                break;
        }
    }

    /**
     * 是否能升级到视频通话
     * @return boolean
     */
    public boolean isAbleToAddVideo() {
        // Each of these capability checks asks the native layer anew for this session id; nothing
        // is cached on the object.
        return SciCall.canAddVideoNative(sessionId);
    }

    /**
     * 能否hold当前电话
     * @return boolean
     */
    public boolean isAbleToHold() {
        return SciCall.canHoldNative(sessionId);
    }

    /**
     * 能否unhold当前电话
     * @return boolean
     */
    public boolean isAbleToUnhold() {
        return SciCall.canUnHoldNative(sessionId);
    }

    /**
     * 停止振铃
     */
    public void stopAlerting() {
        SciLog.logApi(TAG, "stopAlerting ID:" + sessionId);
        // No session id is passed, so the request does not name this session.
        _CallApi.handleVolumeChanged();
    }

    /**
     * 静音本地音频
     */
    public void mute() {
        SciLog.logApi(TAG, "mute ID:" + sessionId);
        // Muting stops local audio through audioStopNative and returns nothing, whereas pauseAudio
        // uses the send-specific native call and returns its status code.
        SciCall.audioStopNative(sessionId);
    }

    /**
     * 与mute对应，非hold
     */
    public void unMute() {
        SciLog.logApi(TAG, "unMute ID:" + sessionId);
        SciCall.audioStartNative(sessionId);
    }

    /**
     * Hold当前电话
     */
    public void hold() {
        SciLog.logApi(TAG, "hold ID:" + sessionId);
        // Hold and unhold go straight to the native audio calls and return no status; use
        // isAbleToHold and isAbleToUnhold beforehand to check availability.
        SciCall.audioHoldNative(sessionId);
    }

    /**
     * Unhold当前电话
     */
    public void unHold() {
        SciLog.logApi(TAG, "unHold ID:" + sessionId);
        SciCall.audioUnHoldNative(sessionId);
    }

    /**
     * 暂停音频发送
     * @return int 0 成功 非0失败
     */
    public int pauseAudio() {
        SciLog.logApi(TAG, "pauseAudio ID:" + sessionId);
        // Returns the native status unchanged: 0 on success, anything else on failure.
        return SciCall.stopAudioSendNative(sessionId);
    }

    /**
     * 恢复音频发送
     * @return int 0 成功 非0失败
     */
    public int resumeAudio() {
        SciLog.logApi(TAG, "resumeAudio ID:" + sessionId);
        return SciCall.startAudioSendNative(sessionId);
    }

    /**
     * 结束当前通话
     */
    public void terminate() {
        SciLog.logApi(TAG, "terminate ID:" + sessionId);
        // Cleared before the request is sent, so the flag already reads false while terminateCall
        // runs and afterwards, marking the call as ended locally.
        isTerminatedByPeer = false;
        _CallApi.terminateCall(sessionId);
    }

    /**
     * 准备视频
     */
    public void prepareVideo() {
        SciLog.logApi(TAG, "prepareVideo ID:" + sessionId);
        _CallApi.prepareVideo(sessionId);
    }

    /**
     * 显示视频窗口
     */
    public void showVideoWindow() {
        SciLog.logApi(TAG, "showVideoWindow ID:" + sessionId);
        _CallApi.showVideoWindow(sessionId);
    }

    /**
     * 关闭视频窗口
     */
    public void hideVideoWindow() {
        SciLog.logApi(TAG, "hideVideoWindow ID:" + sessionId);
        _CallApi.hideVideoWindow(sessionId);
    }

    /**
     * 关闭当前视频
     */
    public void removeVideo() {
        SciLog.logApi(TAG, "removeVideo ID:" + sessionId);
        _CallApi.removeVideo(sessionId);
    }

    public int increaseSpeedVideo() {
        SciLog.logApi(TAG, "increaseSpeedVideo ID:" + sessionId);
        // Returns whatever _CallApi.increaseSpeedVideo reports for this session.
        return _CallApi.increaseSpeedVideo(sessionId);
    }

    /**
     * 关闭本地视频
     * @return int 0成功，其他为失败
     */
    public int closeLocalVideo() {
        SciLog.logApi(TAG, "closeLocalVideo ID:" + sessionId);
        return _CallApi.closeLocalVideo(sessionId);
    }

    /**
     * 打开本地视频
     * @return int 0成功，其他为失败
     */
    public int openLocalVideo() {
        SciLog.logApi(TAG, "openLocalVideo ID:" + sessionId);
        return _CallApi.openLocalVideo(sessionId);
    }

    /**
     * 拒绝添加视频
     */
    public void rejectAddVideo() {
        SciLog.logApi(TAG, "rejectAddVideo ID:" + sessionId);
        _CallApi.rejectAddingVideo(sessionId);
    }

    /**
     * 发送DTMF按键
     * @param dtmfKey String
     */
    public void sendDtmf(String dtmfKey) {
        // Unlike the other call controls, this one is not logged; the key string is passed on
        // unchanged.
        _CallApi.sendDtmf(sessionId, dtmfKey);
    }

    /**
     * 呼叫转移（非协商）
     * @param number String
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int callUnattendedTransfer(String number) {
        SciLog.logApi(TAG, "callUnattendedTransfer ID:" + sessionId
                + " number:" + number);
        // The target number is logged and passed as-is; the native result code is returned
        // unchanged.
        return _CallApi.callUnattendedTransfer(sessionId, number);
    }

    /**
     * 呼叫转移（半协商|协商）
     * @param transferCallId long
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int callAttendedTransfer(long transferCallId) {
        SciLog.logApi(TAG, "callAttendedTransfer ID:" + sessionId
                + " dwTrsfCallId:" + transferCallId);
        // transferCallId is the session id of the other call that this one is transferred to.
        return _CallApi.callAttendedTransfer(sessionId, transferCallId);
    }

    /**
     * 邀请已有通话和新号码加入会议
     * @param existedCallList List<CallSession>
     * @param participantList List<String>
     * @param intent Intent
     * @return int 0 成功 1 失败
     */
    public int inviteParticipant(List<CallSession> existedCallList,
            List<String> participantList, Intent intent) {
        SciLog.logApi(TAG, "inviteParticipant enter");
        // Collects the numbers of both the merged existing calls and the new invitees, so that all
        // of them can be marked as inviting once the native invite succeeds.
        List<String> peerNumber = new ArrayList<String>();

        List<CallSession> confList = new ArrayList<CallSession>();
        // Null entries and any entry with this session's own id are dropped, so the conference
        // call is never invited into itself.
        if (existedCallList != null && existedCallList.size() > 0) {
            for (int i = 0; i < existedCallList.size(); i++) {
                // 过滤自己
                if (existedCallList.get(i) != null
                        && existedCallList.get(i).getSessionId() != this
                                .getSessionId()) {
                    confList.add(existedCallList.get(i));
                }
            }
        }

        // This stays empty when no other call remains (SciCall.confInviteNative refuses a null
        // array). newInvited stays null for an empty or null participant list.
        long[] inComingCallId = new long[0];
        // Example: with existedCallList holding this call (id 5), a call with id 7 and peer number
        // "100", and null, confList ends up with only the id 7 call, so inComingCallId becomes [7]
        // and peerNumber ["100"].
        if (confList.size() > 0) {
            inComingCallId = new long[confList.size()];
            for (int i = 0; i < inComingCallId.length; i++) {
                // Because confList already holds no nulls, only the peer check can fail; such a
                // slot keeps the default id 0 and contributes no number.
                if (confList.get(i) != null && confList.get(i).getPeer() != null) {
                    inComingCallId[i] = confList.get(i).getSessionId();
                    final String num = confList.get(i).getPeer().getNumber();
                    SciLog.logApi(TAG, "inviteParticipant peerNum in call: "
                            + num);
                    peerNumber.add(num);
                }
            }
        }

        String[] newInvited = null;
        // Invitees are copied in list order into the array and also appended to peerNumber after
        // any numbers from existing calls.
        if (participantList != null && participantList.size() > 0) {
            newInvited = new String[participantList.size()];
            for (int i = 0; i < newInvited.length; i++) {
                newInvited[i] = participantList.get(i);
                final String num = participantList.get(i);
                peerNumber.add(num);
            }
        }

        // A single native request carries both the existing call ids and the new numbers, on this
        // session's id.
        int result = SciCall
                .confInviteNative(sessionId, inComingCallId, newInvited);

        // Any nonzero native code becomes 1, and no participant status is updated.
        if (result != 0) {
            SciLog.logApi(TAG, "inviteParticipant confInvite failed");
            return 1;
        }
        // Runs only on success; a number appearing twice in peerNumber is marked twice.
        for (int i = 0; i < peerNumber.size(); i++) {
            final String tempNum = peerNumber.get(i);
            ConferenceApi.setPartpStatusInviting(tempNum);
        }
        return 0;
    }

    /**
     * 将参与方踢出会议
     * @param participantList List<String>
     * @param intent Intent
     * @return int 0 成功 1 失败
     */
    public int kickParticipant(List<String> participantList, Intent intent) {
        SciLog.logApi(TAG, "kickParticipant entered");
        List<String> peerNumber = new ArrayList<String>();

        // Stays null when the list is null or empty, and is passed to the native layer as null in
        // that case.
        String[] kickedNumbers = null;
        if (participantList != null && participantList.size() > 0) {
            kickedNumbers = new String[participantList.size()];
            for (int i = 0; i < kickedNumbers.length; i++) {
                kickedNumbers[i] = participantList.get(i);
                peerNumber.add(participantList.get(i));
            }
        }

        // Like inviteParticipant, this sends one native request for all numbers on this session's
        // id.
        int result = SciCall.confKickUserNative(sessionId, kickedNumbers);

        // A nonzero native code becomes 1, and no kicking status is set.
        if (result != 0) {
            SciLog.logApi(TAG, "kickParticipant confKickUser failed");
            return 1;
        }
        // Each requested number is marked as kicking only after the native call returns 0.
        for (int i = 0; i < peerNumber.size(); i++) {
            final String tempNum = peerNumber.get(i);
            ConferenceApi.setPartpStatusKicking(tempNum);
        }
        return 0;
    }

    /**
     * 终止Video Share
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int termVideoShare() {
        SciLog.logApi(TAG, "termVideoShare ID:" + sessionId);
        // Passes 0L as the second argument, and termVideoShareReq makes exactly the same call.
        return SciCall.term(sessionId, 0L);
    }

    /**
     * 终止Video Share呼叫
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int termVideoShareReq() {
        SciLog.logApi(TAG, "termVideoShareReq ID:" + sessionId);
        return SciCall.term(sessionId, 0L);
    }

    /**
     * 接受Video Share呼叫
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int acceptVideoShareReq() {
        SciLog.logApi(TAG, "acceptVideoShareReq ID:" + sessionId);
        // The two video share accepts use different _CallApi entry points, and each returns its
        // code unchanged.
        return _CallApi.acceptVideoShareReq(sessionId);
    }

    /**
     * 接受Video Share
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int acceptVideoShare() {
        SciLog.logApi(TAG, "acceptVideoShare ID:" + sessionId);
        return _CallApi.acceptVideoShare(sessionId);

    }

    /**
     * 根据号码查找会议参与方
     * @param number String
     * @return ConfParticipant
     */
    public ConfParticipant getParticipant(String number) {
        // The lookup uses only the number; sessionId is not passed, so the answer does not depend
        // on which session asks.
        return ConferenceApi.getConfParticipant(number);
    }

    /**
     * 取得参与方列表
     * @return List<ConfParticipant>
     */
    public List<ConfParticipant> getParticipantList() {
        // Also independent of sessionId: the list comes straight from ConferenceApi.
        return ConferenceApi.getConfParticipantList();
    }

    /**
     * 请求该路会话中辅路视频
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int assistantVideoRequest() {
        SciLog.logApi(TAG, "assistantVideoRequest ID:" + sessionId);
        // The assistant-video methods below each return the native code for this session
        // unchanged.
        return SciCall.assistantVideoRequestNative(sessionId);
    }

    /**
     * 释放辅路视频
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int assistantVideoRelease() {
        SciLog.logApi(TAG, "assistantVideoRelease ID:" + sessionId);
        return SciCall.assistantVideoReleaseNative(sessionId);
    }

    /**
     * 反馈对端关于添加辅路视频的意见(同意)
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int agreeAddAssistantVideo() {
        SciLog.logApi(TAG, "agreeAddAssistantVideo ID:" + sessionId);
        return SciCall.agreeAddAssistantVideoNative(sessionId);
    }

    /**
     * 反馈对端关于添加辅路视频的意见(不同意)
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int disagreeAddAssistantVideo() {
        SciLog.logApi(TAG, "disagreeAddAssistantVideo ID:" + sessionId);
        return SciCall.disagreeAddAssistantVideoNative(sessionId);
    }

    /**
     * 当前路呼叫是否支持辅路视频能力
     * @param support char 是否支持
     * @return int
     * <ul>
     * <li>非0 错误</li>
     * <li>0 成功</li>
     * </ul>
     */
    public int callSupportAssistant(char support) {
        // The char flag is forwarded as-is together with the session id.
        return SciCall.callSupportAssistantNative(sessionId, support);
    }

    /**
     * 获取辅路视频的质量
     * @return VideoQosInfo
     */
    public VideoQosInfo getAssistVideoQos() {
        // Builds the result from a one-element array that the native call uses as an
        // out-parameter.
        VideoQosInfo videoQosInfo = new VideoQosInfo();
        // The slot is pre-filled with an empty object, so the null check below triggers only if
        // the native layer leaves it null.
        SciCallVideoQosInfo[] scCallVideoQos = new SciCallVideoQosInfo[1];
        scCallVideoQos[0] = new SciCallVideoQosInfo();
        // The session id is narrowed to int here, as in the other QoS and H264 queries, so only
        // its low 32 bits reach the native layer; the native return value is ignored.
        SciCall.getAssistVideoQoSNative((int) sessionId, scCallVideoQos);
        // Logs the failure and returns null instead of a partly filled VideoQosInfo, so callers
        // must check for null.
        if (scCallVideoQos[0] == null) {
            LogApi.e("V2OIP", "CallSession getVideoQos scCallVideoQos is empty");
            return null;
        }
        // Copies the thirteen native fields one by one: delay, jitter, loss ratios, bit rates,
        // frame rates, send and receive resolution, and codec.
        videoQosInfo.setDelay(scCallVideoQos[0].delay);
        videoQosInfo.setJitter(scCallVideoQos[0].jitter);
        videoQosInfo.setLostRatio(scCallVideoQos[0].lostRatio);
        videoQosInfo.setSendLostRatio(scCallVideoQos[0].sendLostRatio);
        videoQosInfo.setRecvBitRate(scCallVideoQos[0].recvBitRate);
        videoQosInfo.setSendBitRate(scCallVideoQos[0].sendBitRate);
        videoQosInfo.setRecvFramRate(scCallVideoQos[0].recvFramRate);
        videoQosInfo.setSendFramRate(scCallVideoQos[0].sendFramRate);
        videoQosInfo.setSendResWidth(scCallVideoQos[0].sendResWidth);
        videoQosInfo.setSendResHeight(scCallVideoQos[0].sendResHeight);
        videoQosInfo.setRecvResWidth(scCallVideoQos[0].recvResWidth);
        videoQosInfo.setRecvResHeight(scCallVideoQos[0].recvResHeight);
        videoQosInfo.setCodec(scCallVideoQos[0].codec);
        return videoQosInfo;
    }

    /**
     * 获取视频的质量
     * @return VideoQosInfo
     */
    public VideoQosInfo getVideoQos() {
        VideoQosInfo videoQosInfo = new VideoQosInfo();
        SciCallVideoQosInfo[] scCallVideoQos = new SciCallVideoQosInfo[1];
        scCallVideoQos[0] = new SciCallVideoQosInfo();
        // Same flow as getAssistVideoQos, but queries the main video stream through
        // getVideoQoSNative.
        SciCall.getVideoQoSNative((int) sessionId, scCallVideoQos);
        if (scCallVideoQos[0] == null) {
            LogApi.e("V2OIP", "CallSession getVideoQos scCallVideoQos is empty");
            return null;
        }
        videoQosInfo.setDelay(scCallVideoQos[0].delay);
        videoQosInfo.setJitter(scCallVideoQos[0].jitter);
        videoQosInfo.setLostRatio(scCallVideoQos[0].lostRatio);
        videoQosInfo.setSendLostRatio(scCallVideoQos[0].sendLostRatio);
        videoQosInfo.setRecvBitRate(scCallVideoQos[0].recvBitRate);
        videoQosInfo.setSendBitRate(scCallVideoQos[0].sendBitRate);
        videoQosInfo.setRecvFramRate(scCallVideoQos[0].recvFramRate);
        videoQosInfo.setSendFramRate(scCallVideoQos[0].sendFramRate);
        videoQosInfo.setSendResWidth(scCallVideoQos[0].sendResWidth);
        videoQosInfo.setSendResHeight(scCallVideoQos[0].sendResHeight);
        videoQosInfo.setRecvResWidth(scCallVideoQos[0].recvResWidth);
        videoQosInfo.setRecvResHeight(scCallVideoQos[0].recvResHeight);
        videoQosInfo.setCodec(scCallVideoQos[0].codec);
        return videoQosInfo;
    }

    /**
     * 获取音频的质量
     * @return AudioQosInfo
     */
    public AudioQosInfo getAudioQos() {
        AudioQosInfo audioQosInfo = new AudioQosInfo();
        SciCallAudioQosInfo[] scCallAudioQos = new SciCallAudioQosInfo[1];
        scCallAudioQos[0] = new SciCallAudioQosInfo();
        // Same out-parameter pattern as the video queries, with the session id narrowed to int.
        SciCall.getAudioQoSNative((int) sessionId, scCallAudioQos);
        if (scCallAudioQos[0] == null) {
            LogApi.e("V2OIP", "CallSession getAudioQos scCallAudioQos is empty");
            return null;
        }
        // Audio carries only seven fields: no frame rates and no resolutions.
        audioQosInfo.setDelay(scCallAudioQos[0].delay);
        audioQosInfo.setJitter(scCallAudioQos[0].jitter);
        audioQosInfo.setLostRatio(scCallAudioQos[0].lostRatio);
        audioQosInfo.setSendLostRatio(scCallAudioQos[0].sendLostRatio);
        audioQosInfo.setRecvBitRate(scCallAudioQos[0].recvBitRate);
        audioQosInfo.setSendBitRate(scCallAudioQos[0].sendBitRate);
        audioQosInfo.setCodec(scCallAudioQos[0].codec);
        return audioQosInfo;
    }

    /**
     * 获取当前H264协议的档位
     * @return String 返回设置的档位
     */
    public String getCurrH264Profile() {
        // The native int is returned as its decimal string, for example 3 becomes "3"; the session
        // id is narrowed to int first.
        int currProfile = SciCall.getCurrH264ProfileNative((int) sessionId);
        return String.valueOf(currProfile);
    }

    /**
     * 获取通话信息字符串
     * @param Type int 信息项，例如TYPE_CALL_INFO_REMOTE_AUDIO_IP
     * @return String 查询的信息
     */
    public String getCallInfoStr(int Type) {
        String strInfo;
        // The item code is passed through without checks, so an unknown code gets whatever the
        // native layer returns for it.
        strInfo = SciCall.callGetInfoStrNative(sessionId, Type);
        return strInfo;
    }

    /**
     * 查询呼叫关联的SIP信息
     * @param peerType int 信息类型：
     * <ul>
     * <li>SIP_CONTENT_TYPE_FROM_URI</li>
     * <li>SIP_CONTENT_TYPE_PAI_URI</li>
     * <li>SIP_CONTENT_TYPE_CONF_INFO</li>
     * <li>SIP_CONTENT_TYPE_PAI_SIP_URI</li>
     * <li>SIP_CONTENT_TYPE_P_ASSERTED_SERVICE</li>
     * <li>SIP_CONTENT_TYPE_AC_GEN_VAL</li>
     * </ul>
     * @return String 查询的信息
     */
    public String getSipContent(int peerType) {
        String strInfo;
        // Each selector calls its own native getter; the case order in the switch has no effect.
        switch (peerType) {
            case SIP_CONTENT_TYPE_PAI_SIP_URI:
                strInfo = SciCall.getSipPeerAsstSipUriNative(sessionId);
                break;

            case SIP_CONTENT_TYPE_FROM_URI:
                strInfo = SciCall.getSipPeerFromUriNative(sessionId);
                break;

            case SIP_CONTENT_TYPE_CONF_INFO:
                strInfo = SciCall.getPeerConfInfoNative(sessionId);
                break;

            case SIP_CONTENT_TYPE_AC_GEN_VAL:
                strInfo = SciCall.getSipPeerACGenValNative(sessionId);
                break;
            case SIP_CONTENT_TYPE_P_ASSERTED_SERVICE:
                strInfo = SciCall.getSipPeerAssertServiceIdNative(sessionId);
                break;

            case SIP_CONTENT_TYPE_PAI_URI:
                strInfo = SciCall.getSipPeerAsstUriNative(sessionId);
                break;

            // Any value outside 0x00 to 0x05 returns null without calling the native layer.
            default:
                strInfo = null;
                break;
        }
        return strInfo;

    }

    /**
     * 获取会话相关的远端UA信息
     * @param key 指定获取UA信息的key值：例如“productName”等，请参考GET_PEER_USER_AGENT_*定义
     * @return String 返回相应类型的UA信息
     */
    public String getPeerUserAgentInfoByParameter(String key) {
        // A null or empty key is logged and returns null before any native call is made.
        if (TextUtils.isEmpty(key)) {
            LogApi.e("V2OIP",
                    "CallSession getPeerUserAgentInfoByParameter parameter is empty");
            return null;
        }
        String peerUserAgentInfo = null;
        if (GET_PEER_USER_AGENT_PRODUCT_NAME.equals(key)) {
            peerUserAgentInfo = SciCall.getPeerProductNameNative(sessionId);
        }
        else if (GET_PEER_USER_AGENT_PRODUCT_VERSION.equals(key)) {
            peerUserAgentInfo = SciCall.getPeerProductVerNative(sessionId);
        }
        else if (GET_PEER_USER_AGENT_PRODUCT_COMMENT.equals(key)) {
            peerUserAgentInfo = SciCall.getPeerProductCommentNative(sessionId);
        }
        else {
            // An unrecognised key logs and falls through, leaving peerUserAgentInfo null.
            LogApi.e("V2OIP",
                    "CallSession getPeerUserAgentInfoByParameter parameter is invalid");
        }
        return peerUserAgentInfo;
    }

    /**
     * 发送带有特殊头域的消息
     * @param bodyType int 主体类型
     * @param minorType int 子类型
     * @param body String 主体内容
     * @return int
     */
    public int callSendInfo(int bodyType, int minorType, String body) {
        SciLog.logApi(TAG, "callSendInfo ID:" + sessionId + " bodyType:"
                + bodyType);
        // Only the session id and body type are logged; the body itself is not. The native code is
        // returned unchanged.
        return SciCall.callSendInfoNative(sessionId, bodyType, minorType, body);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is logged and compares unequal.
        if (obj == null) {
            LogApi.e(TAG, "equals: obj is null.");
            return false;
        }
        if (obj instanceof CallSession) {
            CallSession session = (CallSession) obj;
            // Identity is the session id alone, so two objects with different status, peer or type
            // still compare equal when their ids match.
            return sessionId == session.getSessionId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash;
        try {
            // Uses the id's decimal text: for example, 42 hashes to 42, while an id outside the
            // int range, such as 3,000,000,000, makes parseInt throw and the hash falls back to 0.
            hash = Integer.parseInt(String.valueOf(sessionId));
        } catch (NumberFormatException e) {
            SciLog.logApi(TAG, "hashCode(): invalid sessionId: " + sessionId);
            // The fallback keeps hashCode consistent with equals: equal ids still produce equal
            // hashes, whether or not they fall inside the int range.
            hash = 0;
        }
        return hash;
    }
}
