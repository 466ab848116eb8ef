/*
 * Static call API that gathers the constants callers need and forwards each request to `_CallApi`,
 * `ConferenceApi` or the native `SciCall`/`SciCfg` bindings. The constants cover configuration
 * major/minor keys, video size and bit-rate codes, event action strings, and the `PARAM_` keys for
 * values attached to those events. Most methods log through `SciLog` and then delegate unchanged.
 * `setConfig`/`getConfig` and `setCustomCfg`/`getCustomCfg` are the routing points: a few keys are
 * kept as Java-side flags in `_CallApi` or `CSCallStateReceiver`, and every other key goes to
 * native code. Java-side rejections return 1, and Java-side successes return 0.
 */
package com.hihonor.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Surface;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.sci.SciCall;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;

import java.util.List;

/**
 * Holds only static members, so callers use it without creating an instance; `init` hands the
 * application context to `_CallApi` and `ConferenceApi`.
 */
public class CallApi {

    /**
     * Log tag for the `SciLog.logApi` calls below; the error paths in `setConfig` and
     * `getCustomCfg` log through `LogApi.e` under the separate tag "V2OIP" instead.
     */
    private static String TAG = "CallApi";

    /**
     * `URI_FORMAT_SIP` and `URI_FORMAT_TEL` are distinct int codes, 1 and 2, so 0 is not one of
     * them.
     */
    public static final int URI_FORMAT_SIP = 1;

    public static final int URI_FORMAT_TEL = 2;

    /**
     * The `EN_CALL_` keys name extras for the Intent taken by the `WithExtParas` call methods;
     * this class reads none of them and passes `extParas` through to `_CallApi` as given.
     */
    public static final String EN_CALL_AUDIO_EXTPARAS_URI_FORMAT = "com.hihonor.rcs.call.uri_format";

    public static final String EN_CALL_AUDIO_EXTPARAS_LOCAL_IP = "com.hihonor.rcs.call.audio_local_ip";

    public static final String EN_CALL_AUDIO_EXTPARAS_LOCAL_PORT = "com.hihonor.rcs.call.audio_local_port";

    public static final String EN_CALL_VIDEO_EXTPARAS_LOCAL_IP = "com.hihonor.rcs.call.video_local_ip";

    public static final String EN_CALL_VIDEO_EXTPARAS_LOCAL_PORT = "com.hihonor.rcs.call.video_local_port";

    /**
     * Front camera is 0 and back is 1; `switchCameraTo` and `getCameraRotateByCameraId` take a
     * plain int id and forward it without checking it against these values.
     */
    public static final int CAMERA_TYPE_FRONT = 0;

    public static final int CAMERA_TYPE_BACK = 1;

    /**
     * 默认值
     */
    public static final int CONFIG_MINOR_TYPE_DEFAULT = 0xFFFF;

    /*
     * 0 - 主路视频
     * 1 - 辅路视频
     */
    public static final char CALL_VIDEO_TYPE_MAIN = 0;

    /**
     * Declared as char so the values match the char `iCallType` parameter of the `setVideoMax`
     * setters; 0 is the main stream and 1 the assistant stream, per the comment above.
     */
    public static final char CALL_VIDEO_TYPE_ASSISTANT = 1;

    /**
     * Video codec selectors, H264 = 0 and H263 = 1; they are unrelated to the codec minor keys 24
     * and 25 further down.
     */
    public static final int CALL_VIDEO_H264_CODEC = 0;

    public static final int CALL_VIDEO_H263_CODEC = 1;

    /**
     * Equals `CALL_VIDEO_SIZE_CTM` (29), the highest index of the size codes below, which run
     * densely from 0 to 29; the table therefore has 30 entries, one more than this value.
     */
    public static final int CALL_VIDEO_RESOLUTION_SIZE = 29;

    /**
     * Bit rates are in bits per second with decimal thousands, so 128K is 128000 rather than
     * 131072; the five steps are 128000, 384000, 512000, 768000 and 1024000.
     */
    public static final long CALL_VIDEO_BIT_RATE_128K = 128000;

    public static final long CALL_VIDEO_BIT_RATE_384K = 384000;

    public static final long CALL_VIDEO_BIT_RATE_512K = 512000;

    public static final long CALL_VIDEO_BIT_RATE_768K = 768000;

    public static final long CALL_VIDEO_BIT_RATE_1024K = 1024000;

    /**
     * Size codes are indices, not pixel counts; `setVideoMaxSendSize` and `setVideoMaxRecvSize`
     * take them widened to long, for example 14 for 720P.
     */
    public static final int CALL_VIDEO_SIZE_SQCIF = 0;

    public static final int CALL_VIDEO_SIZE_QCIF = 1;

    public static final int CALL_VIDEO_SIZE_QVGA = 2;

    public static final int CALL_VIDEO_SIZE_525_SIF = 3;

    public static final int CALL_VIDEO_SIZE_CIF = 4;

    public static final int CALL_VIDEO_SIZE_525_HHR = 5;

    public static final int CALL_VIDEO_SIZE_625_HHR = 6;

    public static final int CALL_VIDEO_SIZE_VGA = 7;

    public static final int CALL_VIDEO_SIZE_525_4SIF = 8;

    public static final int CALL_VIDEO_SIZE_525_SD = 9;

    public static final int CALL_VIDEO_SIZE_4CIF = 10;

    public static final int CALL_VIDEO_SIZE_625_SD = 11;

    public static final int CALL_VIDEO_SIZE_SVGA = 12;

    public static final int CALL_VIDEO_SIZE_XGA = 13;

    public static final int CALL_VIDEO_SIZE_720P_HD = 14;

    public static final int CALL_VIDEO_SIZE_4VGA = 15;

    public static final int CALL_VIDEO_SIZE_SXGA = 16;

    public static final int CALL_VIDEO_SIZE_525_16SIF = 17;

    public static final int CALL_VIDEO_SIZE_16CIF = 18;

    public static final int CALL_VIDEO_SIZE_4SVGA = 19;

    public static final int CALL_VIDEO_SIZE_1080_HD = 20;

    public static final int CALL_VIDEO_SIZE_2K_1K = 21;

    public static final int CALL_VIDEO_SIZE_2K_1080 = 22;

    public static final int CALL_VIDEO_SIZE_4XGA = 23;

    public static final int CALL_VIDEO_SIZE_16VGA = 24;

    public static final int CALL_VIDEO_SIZE_3616_1536 = 25;

    public static final int CALL_VIDEO_SIZE_3672_1536 = 26;

    public static final int CALL_VIDEO_SIZE_4K_2K = 27;

    public static final int CALL_VIDEO_SIZE_4096_2304 = 28;

    public static final int CALL_VIDEO_SIZE_CTM = 29;

    /**
     * Media types are 0 for audio and 1 for video, under the `PARAM_MEDIA_TYPE` key.
     */
    public static final int MEDIA_TYPE_AUDIO = 0;

    public static final int MEDIA_TYPE_VIDEO = 1;

    public static final int LONG_TIME_NORTP = 3;

    /**
     * Operation results carried under `PARAM_CALL_OPERATE_RESULT` with the hold and unhold events:
     * 0 normal, 1 not available, 2 busy.
     */
    public static final int CALL_OPERATE_RESULT_NORMAL = 0;

    public static final int CALL_OPERATE_RESULT_NOTAVAILABLE = 1;

    public static final int CALL_OPERATE_RESULT_BUSY = 2;

    /**
     * QoS levels rise as quality drops: 0 good, 1 normal, 2 bad.
     */
    public static final int QOS_QUALITY_GOOD = 0;

    public static final int QOS_QUALITY_NORMAL = 1;

    public static final int QOS_QUALITY_BAD = 2;

    /**
     * Major types 0 to 6 (except 4 and 5 here, handled just after) have dedicated branches in
     * `setConfig`. A major type without a branch is passed with its minor and raw string to
     * `setCfgValueNative`.
     */
    public static final int CONFIG_MAJOR_TYPE_ARS_ENABLE = 0;

    public static final int CONFIG_MAJOR_TYPE_FACT_URI = 1;

    public static final int CONFIG_MAJOR_TYPE_H264_PROFILE = 2;

    public static final int CONFIG_MAJOR_TYPE_USER_AGENT = 3;

    /**
     * 呼叫模块 SRTP 使能开关
     */
    public static final int CONFIG_MAJOR_TYPE_SRTP = 6;

    /**
     * `setConfig` accepts only AUDIO (1) and VIDEO (2) under `CONFIG_MAJOR_TYPE_SRTP`. Any other
     * minor, including `SRTP_ALL` (3), is logged and returns 1 without reaching native code.
     */
    public static final int CONFIG_MINOR_TYPE_SRTP_AUDIO = 1;

    public static final int CONFIG_MINOR_TYPE_SRTP_VIDEO = 2;

    public static final int CONFIG_MINOR_TYPE_SRTP_ALL = 3;

    /**
     * Values for the SRTP switch, read with `Boolean.parseBoolean`; it ignores case, so "TRUE"
     * enables, and any other text, such as "yes", disables.
     */
    public static final String CFG_CALL_ENABLE_SRTP = "true";

    public static final String CFG_CALL_DISABLE_SRTP = "false";

    /**
     * Major 8 has no branch in `setConfig` and goes to `setCfgValueNative`; the H264 profile
     * branch with int parsing is major 2.
     */
    public static final int CONFIG_MAJOR_TYPE_H264 = 8;

    /**
     * Profile strings are numeric so that `setConfig` under major 2 can pass them through
     * `Integer.parseInt`: "66" becomes 66 and "100" becomes 100.
     */
    public static final String H264_PROFILE_BASELINE = "66";

    public static final String H264_PROFILE_HIGH = "100";

    /**
     * Audio codec minors 14 to 20 sit under major 11 and have no Java branch, so they reach
     * `setCfgValueNative` with the caller's string.
     */
    public static final int CONFIG_MAJOR_SUPT_AUDIO_CODEC = 11;

    public static final int CONFIG_MINOR_AUDIO_CODEC_OPUS = 14;

    public static final int CONFIG_MINOR_AUDIO_CODEC_ILBC = 15;

    public static final int CONFIG_MINOR_AUDIO_CODEC_PCMU = 16;

    public static final int CONFIG_MINOR_AUDIO_CODEC_PCMA = 17;

    public static final int CONFIG_MINOR_AUDIO_CODEC_G729 = 18;

    public static final int CONFIG_MINOR_AUDIO_CODEC_AMR = 19;

    public static final int CONFIG_MINOR_AUDIO_CODEC_AMR_WB = 20;

    /**
     * Video codec minors 24 (H263) and 25 (H264) sit under major 13 and also go straight to native
     * configuration.
     */
    public static final int CONFIG_MAJOR_SUPT_VIDEO_CODEC = 13;

    public static final int CONFIG_MINOR_VIDEO_CODEC_H263 = 24;

    public static final int CONFIG_MINOR_VIDEO_CODEC_H264 = 25;

    /**
     * Display type (4) and preferred size (5) are parsed with `Integer.parseInt` in `setConfig`;
     * non-numeric text throws `NumberFormatException`, which `setConfig` does not catch.
     */
    public static final int CONFIG_MAJOR_TYPE_VIDEO_DISPLAY_TYPE = 4;

    public static final int CONFIG_MAJOR_TYPE_VIDEO_PREFER_SIZE = 5;

    /**
     * 呼叫补充业务的激活
     */
    public static final int SSOP_CALL_ACTIVE_CW = 0;

    /**
     * The `SSOP_CALL_` operation codes (0 to 17) are a separate numbering from the
     * `CONFIG_MINOR_SSOP_` keys (27 to 51), so a value from one set does not mean the same service
     * in the other.
     */
    public static final int SSOP_CALL_DEACTIVE_CW = 1;

    public static final int SSOP_CALL_ACTIVE_CFU = 2;

    public static final int SSOP_CALL_DEACTIVE_CFU = 3;

    public static final int SSOP_CALL_ACTIVE_CFB = 4;

    public static final int SSOP_CALL_DEACTIVE_CFB = 5;

    public static final int SSOP_CALL_ACTIVE_CFNRY = 6;

    public static final int SSOP_CALL_DEACTIVE_CFNRY = 7;

    public static final int SSOP_CALL_ACTIVE_CFNRC = 8;

    public static final int SSOP_CALL_DEACTIVE_CFNRC = 9;

    public static final int SSOP_CALL_ACTIVE_CLIR = 16;

    public static final int SSOP_CALL_DEACTIVE_CLIR = 17;

    /**
     * Minors 41 to 44 and 49 to 50 fill gaps in the `CONFIG_MINOR_SSOP_` range; none has a Java
     * branch.
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNL = 41;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNL = 42;

    public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNLVM = 43;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNLVM = 44;

    public static final int CONFIG_MINOR_SSOP_ACTIVE_COLR = 49;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_COLR = 50;

    /**
     * 用户配置（SSOP）语音邮箱地址
     */
    public static final int CONFIG_MINOR_SSOP_VOICE_MAIL = 51;

    /**
     * ICE major key 21; its minors, 52 to 55, are declared below.
     */
    public static final int CONFIG_MAJOR_ICE = 21;

    public static final int CONFIG_MAJOR_SIPPAIPREFERRED = 19;

    /**
     * 配置信息: LOCAL RINGING时延
     */
    public static final int CONFIG_MAJOR_LOCAL_RING_DELAY_TIME = 20;

    /**
     * Like the other majors without a `setConfig` case, 36, 17, 18, 26, 16 and 15 go to
     * `setCfgValueNative` unchanged.
     */
    public static final int CONFIG_MAJOR_KEY_INTERVAL = 36;

    public static final int CONFIG_MAJOR_DTMF_TYPE = 17;

    public static final int CONFIG_MINOR_SSOP_ACTIVE_CNIR = 45;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CNIR = 46;

    public static final int CONFIG_MAJOR_REINVITETIME = 18;

    public static final int CONFIG_MAJOR_SESSION_REFERSH_METHOD = 26;

    public static final int CONFIG_MAJOR_PREFIXNUM_FOR_SSOP = 16;

    public static final int CONFIG_MAJOR_TYPE_SEC = 15;

    public static final int CONFIG_MINOR_SUPPORT_SEC = 58;

    public static final int CONFIG_MINOR_SSOP_ACTIVE_COLP = 47;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_COLP = 48;

    /**
     * 配置信息: 主辅路呼叫主能力参数
     */
    public static final int CONFIG_MAJOR_ASSIST_VIDEO = 54;

    /**
     * Major 55 has no Java branch, so the string form below ("0" or "1") is what reaches native
     * code as the value.
     */
    public static final int CONFIG_MAJOR_CALLER_ID_TYPE = 55;

    /**
     * 0 -- default type
     * 1 -- PAI type
     */
    public static final String CFG_CALLER_ID_TYPE_DEFAULT = "0";

    /**
     * The string codes mirror the int `CALLER_ID_TYPE_DEFAULT`/`PAI` (0 and 1) declared later;
     * `setConfig` needs the string form because it takes a String value.
     */
    public static final String CFG_CALLER_ID_TYPE_PAI = "1";

    /**
     * 配置信息: 是否使能CVO功能
     */
    public static final int CONFIG_MAJOR_ENABLE_CVO = 57;

    /**
     * Majors 57, 59 and 61 are forwarded to native configuration as given.
     */
    public static final int CONFIG_MAJOR_ENABLE_MEDIA_ALIVENESS_CHECK_BY_RTCP = 59;

    public static final int CONFIG_MAJOR_RESOLUTION_ADJUSTED = 61;

    /**
     * 设置本地Ring本地播放
     * 参数: "yes" or "no"
     */
    public static final int CONFIG_MAJOR_PLAY_INCOMING_RING = 45;

    /**
     * 设置来电预览
     */
    public static final int CONFIG_MAJOR_PREVIEW_BEFORE_CONNED = 44;

    /**
     * 是否支持多路呼叫
     */
    public static final int CONFIG_MAJOR_SUPT_MULTI_CALL = 42;

    /**
     * Codec priority majors 32 and 43, device name 35 and video quality 34 are all native-only
     * keys.
     */
    public static final int CONFIG_MAJOR_AUDIO_CODEC_PRIORITY = 32;

    public static final int CONFIG_MAJOR_VIDEO_CODEC_PRIORITY = 43;

    public static final int CONFIG_MAJOR_DEVICE_NAME = 35;

    public static final int CONFIG_MAJOR_VIDEO_QUALITY = 34;

    /**
     * ICE minors: 52 server address, 53 port, 54 per-call use and 55 call type; the numbering is
     * not in declaration order.
     */
    public static final int CONFIG_MINOR_ICE_SERVER_ADDR = 52;

    public static final int CONFIG_MINOR_ICE_SERVER_PORT = 53;

    public static final int CONFIG_MINOR_ICE_CALL_TYPE = 55;

    public static final int CONFIG_MINOR_ICE_FOR_CALL = 54;

    /**
     * 用户配置SSOP CFB branch
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CFB = 31;

    /**
     * The CFB to CLIR minors form active/deactivate pairs, odd for active and even for deactivate,
     * from 31/32 up to 39/40.
     */
    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFB = 32;

    /**
     * 用户配置SSOP CFNRY branch:不接听前转
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNRY = 33;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNRY = 34;

    /**
     * 用户配置SSOP CFNRC branch
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CFNRC = 35;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFNRC = 36;

    /**
     * 用户配置SSOP CLIP branch:主叫ID显示功能
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CLIP = 37;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CLIP = 38;

    /**
     * 用户配置SSOP CLIR branch:主叫ID限制功能
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CLIR = 39;

    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CLIR = 40;

    /**
     * 用户配置SSOP CW branch:呼叫等待
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CW = 27;

    /**
     * 用户配置SSOP CW branch:呼叫等待
     */
    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CW = 28;

    /**
     * 用户配置SSOP CFU branch
     */
    public static final int CONFIG_MINOR_SSOP_ACTIVE_CFU = 29;

    /**
     * 用户配置SSOP CFU branch
     */
    public static final int CONFIG_MINOR_SSOP_DEACTIVATE_CFU = 30;

    /**
     * H264 tuning minors run resolution 98, bit rate 99, frame rate 100, which is not the order
     * they are declared in.
     */
    public static final int CONFIG_MINOR_TYPE_H264_BIT_RATE = 99;

    public static final int CONFIG_MINOR_TYPE_H264_RESOLUTION = 98;

    public static final int CONFIG_MINOR_TYPE_H264_FRAME_RATE = 100;

    /**
     * Hex values: 0x5f is 95 for call assist video and 0x60 is 96 for conference assist video,
     * just below the H264 minors.
     */
    public static final int CONFIG_MINOR_CALL_ASSIST_VIDEO_ENABLE = 0x5f;

    public static final int CONFIG_MINOR_CONF_ASSIST_VIDEO_ENABLE = 0x60;

    /**
     * 辅路呼叫状态变更
     * 参数:PARAM_CALL_ASSIST_STATUS, PARAM_CALL_ERROR_ASSIST_STATUS
     * PARAM_CALL_SESSION
     */
    public static final String EVENT_CALL_ASSIST_STATUS_CHANGE = "com.hihonor.rcs.call.EVENT_CALL_ASSIST_STATUS_CHANGE";

    /**
     * 呼叫进入会议通话状态
     * 参数: PARAM_CALL_SESSION
     */
    public static final String EVENT_CALL_CONFERENCE_ENTERED = "com.hihonor.rcs.call.CONFERENCE_ENTERED";

    /**
     * 添加辅路
     */
    public static final String EVENT_CALL_ADDASSITANT = "com.hihonor.rcs.call.EVENT_CALL_ADDASSITANT";

    /**
     * 移除辅路
     */
    public static final String EVENT_CALL_RMVASSITANT = "com.hihonor.rcs.call.EVENT_CALL_RMVASSITANT";

    /**
     * Event action strings share the "com.hihonor.rcs.call." prefix; the `PARAM_` names listed in
     * their comments are the keys for the values attached to them.
     */
    public static final String EVENT_CALL_CONN_INFO_REPORT = "com.hihonor.rcs.call.EVENT_CALL_CONN_INFO_REPORT";

    public static final String EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE = "com.hihonor.rcs.call.EVENT_CALL_ASSIST_ERROR_STATUS_CHANGE";

    /**
     * Audio Delay event. Params: PARAM_AUDIO_DELAY
     */
    public static final String EVENT_AUDIO_DELAY = "com.hihonor.rcs.call.AUDIO_DELAY";

    /**
     * Call invitation event. Params: PARAM_CALL_SESSION
     */
    public static final String EVENT_CALL_INVITATION = "com.hihonor.rcs.call.INVITATION";

    /**
     * Call status changed event.
     */
    public static final String EVENT_CALL_STATUS_CHANGED = "com.hihonor.rcs.call.STATUS_CHANGED";

    /**
     * Miss Call event.
     */
    public static final String EVENT_MISS_CALL = "com.hihonor.rcs.call.MISS_CALL";

    /**
     * Call Hold result event. Params: PARAM_CALL_SESSION PARAM_CALL_OPERATE_RESULT
     */
    public static final String EVENT_CALL_HOLD_RESULT = "com.hihonor.rcs.call.EVENT_CALL_HOLD_RESULT";

    /**
     * Call Unhold result event. Params: PARAM_CALL_SESSION PARAM_CALL_OPERATE_RESULT
     */
    public static final String EVENT_CALL_UNHOLD_RESULT = "com.hihonor.rcs.call.EVENT_CALL_UNHOLD_RESULT";

    /**
     * Call transfer result event.
     */
    public static final String EVENT_CALL_TRANSFER_RESULT = "com.hihonor.rcs.call.EVENT_CALL_TRANSFER_RESULT";

    /**
     * Call transfer terminated event.
     */
    public static final String EVENT_CALL_TRANSFER_TERMED = "com.hihonor.rcs.call.EVENT_CALL_TRANSFER_TERMED";

    /**
     * DTMF Event Report PARAM_CALL_DTMF_TYPE
     */
    public static final String EVENT_CALL_DTMF_EVENT_REPORT = "com.hihonor.rcs.call.EVENT_CALL_DTMF_EVENT_REPORT";

    /**
     * Media Error Event PARAM_MEDIA_ERROR_CODE
     */
    public static final String EVNET_MEDIA_ERROR = "com.hihonor.rcs.call.MEDIA_ERROR";

    /**
     * Call QOS Report Event PARAM_CALL_QOS
     */
    public static final String EVENT_CALL_QOS_REPORT = "com.hihonor.rcs.call.QOS_REPORT";

    /**
     * Call Type change event. Params: PARAM_OLD_TYPE PARAM_NEW_TYPE
     */
    public static final String EVENT_CALL_TYPE_CHANGED_INVITATION = "com.hihonor.rcs.call.TYPE_CHANGE_INVITATION";

    /**
     * Cancel, reject and final-change events for a type change; they complete the flow started by
     * `EVENT_CALL_TYPE_CHANGED_INVITATION` above.
     */
    public static final String EVENT_CALL_TYPE_CHANGED_CANCELED = "com.hihonor.rcs.call.TYPE_CHANGE_CANCELED";

    public static final String EVENT_CALL_TYPE_CHANGED_REJECTED = "com.hihonor.rcs.call.TYPE_CHANGE_REJECTED";

    public static final String EVENT_CALL_TYPE_CHANGED = "com.hihonor.rcs.call.TYPE_CHANGED";

    /**
     * Call Diagnoses Report Event PARAM_CALL_DIAGNOSES_RESULT, PARAM_CALL_DIAGNOSES_SRC
     */
    public static final String EVENT_CALL_DIAGNOSES_REPORT = "com.hihonor.rcs.call.EVENT_CALL_DIAGNOSES_REPORT";

    /**
     * Video stream, first frame, resolution, encode resolution and network status events; size
     * values for the resolution events use the width and height keys below.
     */
    public static final String EVENT_CALL_VIDEO_STREAM_ARRIVED = "com.hihonor.rcs.call.VIDEO_STREAM_ARRIVED";

    public static final String EVENT_CALL_VIDEO_FIRST_FRAME_ARRIVED = "com.hihonor.rcs.call.VIDEO_FIRST_FRAME_ARRIVED";

    public static final String EVENT_CALL_VIDEO_RESOLUTION_CHANGE = "com.hihonor.rcs.call.VIDEO_RESOLUTION_CHANGE";

    public static final String EVENT_CALL_VIDEO_ENCODERESOLUTION_CHANGE = "com.hihonor.rcs.call.VIDEO_ENCODERESOLUTION_CHANGE";

    public static final String EVENT_CALL_VIDEO_NET_STATUS_CHANGE = "com.hihonor.rcs.call.VIDEO_NET_STATUS_CHANGE";

    /**
     * Camera lifecycle events are distinct actions for opened, started and switched.
     */
    public static final String EVENT_CALL_CAMERA_OPENED = "com.hihonor.rcs.call.CAMERA_OPENED";

    public static final String EVENT_CALL_CAMERA_STARTED = "com.hihonor.rcs.call.CAMERA_STARTED";

    public static final String EVENT_CALL_CAMERA_SWITCHED = "com.hihonor.rcs.call.CAMERA_SWITCHED";

    /**
     * Incoming video share request event; the outgoing side is `initiateVideoShareReq`.
     */
    public static final String EVENT_VIDEO_SHARE_REQUEST_INVITATION = "com.hihonor.rcs.call.VIDEO_SHARE_REQUEST_INVITATION";

    /**
     * `PARAM_` values are the keys under which values travel with the events above; a receiver
     * must use exactly these strings.
     */
    public static final String PARAM_CALL_SESSION = "call_session";

    public static final String PARAM_AUDIO_DELAY = "audio_delay";

    public static final String PARAM_OLD_TYPE = "old_type";

    public static final String PARAM_NEW_TYPE = "new_type";

    /**
     * SIP status code and cause keys.
     */
    public static final String PARAM_SIP_STATUS_CODE = "sip_status_code";

    public static final String PARAM_SIP_CAUSE = "sip_cause";

    public static final String PARAM_CALL_INFO_BODY = "call_info_body";

    public static final String PARAM_CALL_INFO_BODY_TYPE = "call_info_body_type";

    public static final String PARAM_CALL_INFO_BODY_MINOR_TYPE = "call_info_body_minor_type";

    public static final String PARAM_OLD_STATUS = "old_status";

    public static final String PARAM_NEW_STATUS = "new_status";

    /**
     * Normal assist statuses (`ASSIST_STATUS_GRANTED` and the rest) and error statuses
     * (`ASSIST_STATUS_NETWORK_ERR` and the rest) both use 0 to 3, so the key, assist_status or
     * `error_assist__status`, is what tells them apart.
     */
    public static final String PARAM_CALL_ASSIST_STATUS = "assist_status";

    public static final String PARAM_CALL_ERROR_ASSIST_STATUS = "error_assist__status";

    public static final String PARAM_MISS_CALL_TIME = "time";

    public static final String PARAM_MISS_CALL_CALLER = "caller";

    public static final String PARAM_CALL_OPERATE_RESULT = "call_operate_result";

    public static final String PARAM_CALL_DTMF_TYPE = "call_dtmf_event_result";

    public static final String PARAM_CALL_QOS = "call_qos";

    public static final String PARAM_CALL_VIDEO_TYPE = "video_type";

    public static final String PARAM_CALL_NET_STATUS = "net_status";

    public static final String PARAM_CALL_VIDEO_RESOLUTION_WIDTH = "video_width";

    /**
     * Same key string as `PARAM_CALL_VIDEO_RESOLUTION_WIDTH`, so decode and encode widths can only
     * be told apart by the event action that carries them.
     */
    public static final String PARAM_CALL_VIDEO_ENCODERESOLUTION_WIDTH = "video_width";

    public static final String PARAM_CALL_VIDEO_RESOLUTION_HEIGHT = "video_height";

    /**
     * Shares "video_height" with `PARAM_CALL_VIDEO_RESOLUTION_HEIGHT` for the same reason.
     */
    public static final String PARAM_CALL_VIDEO_ENCODERESOLUTION_HEIGHT = "video_height";

    public static final String PARAM_MEDIA_ERROR_CODE = "media_errcode";

    public static final String PARAM_CALL_TRANSFER_RESULT = "transfer_result";

    public static final String PARAM_MEDIA_TYPE = "media_type";

    /**
     * Diagnosis results run 0 to 5 under `PARAM_CALL_DIAGNOSES_RESULT`; the causes under
     * `PARAM_CALL_DIAGNOSES_SRC` follow.
     */
    public static final int CALL_DIAGNOSES_RESULT_OK = 0;

    public static final int CALL_DIAGNOSES_RESULT_INACTIVE = 1;

    public static final int CALL_DIAGNOSES_RESULT_INTERMITTENCE = 2;

    public static final int CALL_DIAGNOSES_RESULT_LOW_VOLUME = 3;

    public static final int CALL_DIAGNOSES_RESULT_WITH_ECHO = 4;

    public static final int CALL_DIAGNOSES_RESULT_WITH_NOISE = 5;

    /**
     * Causes 0 to 10 belong to the inactive result and 11 to 14 to the intermittence result.
     */
    public static final int CALL_DIAGNOSES_INACTIVE_SRC_CAPTURE_NO_RUNNING = 0;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_RENDER_NO_RUNNING = 1;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_NO_PACKET_RX = 2;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_MASS_LOSS = 3;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_SRTP_UNPACK = 4;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_MULTI_STREAM = 5;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_PT_NOT_SUPPORT = 6;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_DECODE_EXCEPTION = 7;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_PACKET_EXCEPTION = 8;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_JB_DISCARD = 9;

    public static final int CALL_DIAGNOSES_INACTIVE_SRC_SIGNAL_MUTE = 10;

    public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_LOSS_PACKET = 11;

    public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_DISCARD_PACKET = 12;

    public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_RENDER_BLOCK = 13;

    public static final int CALL_DIAGNOSES_INTERMITTENCE_SRC_SIGNAL_INTERMITTENCE = 14;

    /**
     * Cause 15 means no cause is reported; it ends the 0 to 15 range.
     */
    public static final int CALL_DIAGNOSES_SRC_NONE = 15;

    public static final String PARAM_CALL_DIAGNOSES_SRC = "call_diagnoses_src";

    public static final String PARAM_CALL_DIAGNOSES_RESULT = "call_diagnoses_result";

    /**
     * Custom config names handled by `setCustomCfg`; this one is stored in `_CallApi`, and
     * `setCustomCfg` then also calls `CallLogs.setCallLogUri`.
     */
    public static final String CFG_USE_SYS_CALLLOG = "UseSysCallLog";

    /**
     * Shares its Java flag with `CONFIG_MAJOR_PLAY_TONE` through `_CallApi.setIsPlayTone`, so
     * setting either one changes what the other reads back.
     */
    public static final String CFG_CALL_SUPPORT_RING = "CallSupportRing";

    /** 通话中，是否允许持锁 传参"yes" or "no" */
    public static final String CFG_CALL_WAKE_LOCK = "CallWakeLock";

    /**
     * 设置呼叫拒绝码为486
     * "yes" or "no"
     */
    public static final String CFG_REJECT_WITH_486 = "RejectWith486";

    /**
     * 设置拒绝谋次呼叫时，拒绝理由中的码值
     * 正整数值
     */
    public static final String CFG_486_WARN_CODE = "486WarnCode";

    /**
     * 设置拒绝谋次呼叫时，拒绝理由中的自定义信息内容
     * 字符串
     */
    public static final String CFG_486_WARNING_CONTENT = "486Warning";

    /**
     * 设置呼叫failureReason自定义版本的信息，
     * 正整数值
     */
    public static final String CFG_WARNING_VERSION = "WarningVersion";

    /**
     * Read and written in Java through `_CallApi`, with no native call.
     */
    public static final String CFG_CALLLOG_INSERT_SYS_DB = "CallLogInsertSysDB";

    /**
     * Stored in `CSCallStateReceiver` rather than `_CallApi`; `getCustomCfg` reads it back from
     * there.
     */
    public static final String CFG_MONITOR_SYS_CALL_STATUS = "MonitorSysCallStatus";

    /**
     * Compared with `equals`, which is case-sensitive: "yes" turns a flag on, and "Yes" or "true"
     * turns it off.
     */
    public static final String CFG_VALUE_YES = "yes";

    public static final String CFG_VALUE_NO = "no";

    /**
     * Assist statuses 0 to 3, carried under `PARAM_CALL_ASSIST_STATUS`.
     */
    public static final int ASSIST_STATUS_GRANTED = 0;

    public static final int ASSIST_STATUS_DENIED = 1;

    public static final int ASSIST_STATUS_RELEASED = 2;

    public static final int ASSIST_STATUS_REVOKED = 3;

    public static final int ASSIST_STATUS_NETWORK_ERR = 0;

    public static final int ASSIST_STATUS_SERVER_ERR = 1;

    public static final int ASSIST_STATUS_SENDING_ERR = 2;

    public static final int ASSIST_STATUS_GETTOKEN_ERR = 3;

    /**
     * Audio route codes run 0 earphone, 1 handsfree, 2 bluetooth, 3 default; the default is the
     * highest value, not 0.
     */
    public static final int AUDIO_ROUTE_DEFAULT = 3;

    public static final int AUDIO_ROUTE_BLUETOOTH = 2;

    public static final int AUDIO_ROUTE_HANDFREE = 1;

    public static final int AUDIO_ROUTE_EARPHONE = 0;

    /**
     * Native-only major 46.
     */
    public static final int CONFIG_MAJOR_AUDIO_CODEC_REDTIMES = 46;

    /**
     * Int counterparts of the `CFG_CALLER_ID_TYPE_` strings above.
     */
    public static final int CALLER_ID_TYPE_DEFAULT = 0;

    public static final int CALLER_ID_TYPE_PAI = 1;

    /**
     * Pause mode values, 1 and 0, for `setPauseMode`, which forwards them to `_CallApi` unchanged.
     */
    public static final int PAUSE_MODE_CAPTURE_NEED_OPRATION = 1;

    public static final int PAUSE_MODE_CAPTURE_NONEED_OPRATION = 0;

    /** 控制呼叫时是否播放彩铃，参数：yes/no */
    public static final int CONFIG_MAJOR_PLAY_TONE = 48;


    /**
     * Returns whatever list `_CallApi` keeps.
     */
    public static List<CallSession> getCallSessionList() {
        return _CallApi.getCallSessionList();
    }

    /**
     * Looks a session up by `invokeId` through `_CallApi`.
     */
    public static CallSession getCallSessionById(long invokeId) {
        return _CallApi.getCallSessionById(invokeId);
    }

    /**
     * `_CallApi` is initialised before `ConferenceApi`; both receive the same context.
     */
    public static void init(Context appContext) {
        _CallApi.initiateApi(appContext);
        ConferenceApi.initiateApi(appContext);
    }

    public static void setScreenOrientation(int orientation) {
        SciLog.logApi(TAG, "setScreenOrientation: " + orientation);
        _CallApi.setScreenOrientation(orientation);
    }

    /**
     * Both video share entry points log the contact number and forward it; `initiateVideoShareReq`
     * and `initiateVideoShare` reach different `_CallApi` methods.
     */
    public static CallSession initiateVideoShareReq(String contactNumber) {
        SciLog.logApi(TAG, "initiateVideoShareReq number: " + contactNumber);
        return _CallApi.initiateVideoShareReq(contactNumber);
    }

    public static CallSession initiateVideoShare(String contactNumber) {
        SciLog.logApi(TAG, "initiateVideoShare number: " + contactNumber);
        return _CallApi.initiateVideoShare(contactNumber);
    }

    /**
     * The call entry points return the `CallSession` produced by `_CallApi`; the number is not
     * checked here.
     */
    public static CallSession initiateAudioCall(String contactNumber) {
        SciLog.logApi(TAG, "initiateAudioCall number: " + contactNumber);
        return _CallApi.initiateAudioCall(contactNumber);
    }

    public static CallSession initiateAudioCallWithExtParas(String contactNumber, Intent extParas) {
        SciLog.logApi(TAG, "initiateAudioCallWithExtParas number: " + contactNumber);
        return _CallApi.initiateAudioCallWithExtParas(contactNumber, extParas);
    }

    /**
     * Forwards to `initiateVideoCallX`, not a method with the same name.
     */
    public static CallSession initiateVideoCall(String contactNumber) {
        SciLog.logApi(TAG, "initiateVideoCall number: " + contactNumber);
        return _CallApi.initiateVideoCallX(contactNumber);
    }

    public static CallSession initiateVideoCallWithExtParas(String contactNumber, Intent extParas) {
        SciLog.logApi(TAG, "initiateVideoCallWithExtParas number: " + contactNumber);
        return _CallApi.initiateVideoCallWithExtParas(contactNumber, extParas);
    }

    /**
     * `ssopType` is forwarded without a range check.
     */
    public static CallSession initiateSsopCall(int ssopType, String contactNumber) {
        SciLog.logApi(TAG, "initiateSsopCall ssopType: " + ssopType + " forwardNumber" + contactNumber);
        return _CallApi.initiateSsopCall(ssopType, contactNumber);
    }

    /**
     * Returns the foreground session held by `_CallApi`.
     */
    public static CallSession getForegroudCallSession() {
        return _CallApi.getFgCallSession();
    }

    /**
     * 设置呼叫相关参数
     */
    public static int setConfig(int majorType, int minor, String value) {
        // A null value is rejected with 1 before logging; an empty string passes this check and
        // reaches the branches, where a numeric branch would throw on it.
        if (null == value) {
            return 1;
        }
        SciLog.logApi(TAG, "setConfig majorType:" + majorType + " minorType:" + minor
                + " value:" + value);

        // Routing: the SRTP, display type, preferred size, ARS, fact URI, H264 profile and user
        // agent keys each call a dedicated native setter. The play tone and incoming ring keys set
        // Java flags. Any other major goes to the generic native setter along with its minor.
        switch (majorType) {
        case CallApi.CONFIG_MAJOR_TYPE_SRTP:
            switch (minor) {
            case CallApi.CONFIG_MINOR_TYPE_SRTP_AUDIO:
                // `setSrtpAudioNative` result is returned directly; for example, value "True"
                // enables SRTP for audio.
                return SciCall.setSrtpAudioNative(Boolean.parseBoolean(value));
            case CallApi.CONFIG_MINOR_TYPE_SRTP_VIDEO:
                return SciCall.setSrtpVideoNative(Boolean.parseBoolean(value));
            default:
                break;
            }
            // Reached only when the inner switch breaks, that is, when the SRTP minor is neither 1
            // nor 2.
            LogApi.e("V2OIP", "CallApi setConfig minor type is incorrect!");
            return 1;
        case CallApi.CONFIG_MAJOR_TYPE_VIDEO_DISPLAY_TYPE:
            // Integer cases throw `NumberFormatException` for text such as "abc", so only digits
            // with an optional sign are accepted.
            return SciCall.setVideoDisplayTypeNative(Integer.parseInt(value));
        case CallApi.CONFIG_MAJOR_TYPE_VIDEO_PREFER_SIZE:
            return SciCall.setVideoPreferSizeNative(Integer.parseInt(value));
        case CallApi.CONFIG_MAJOR_TYPE_ARS_ENABLE:
            return SciCall.setArsEnableNative(Integer.parseInt(value));
        case CallApi.CONFIG_MAJOR_TYPE_FACT_URI:
            // Fact URI and user agent pass the string unchanged; the user agent goes through
            // `SciCfg`, not `SciCall`.
            return SciCall.setCallFactUriNative(value);
        case CallApi.CONFIG_MAJOR_TYPE_H264_PROFILE:
            return SciCall.setH264ProfileNative(Integer.parseInt(value));
        case CallApi.CONFIG_MAJOR_TYPE_USER_AGENT:
            return SciCfg.setUserAgentNative(value);
        case CallApi.CONFIG_MAJOR_PLAY_TONE:
            // Stored only in `_CallApi` with no native call, and reported as 0; only the exact
            // text "yes" enables it.
            _CallApi.setIsPlayTone(value.equals("yes"));
            return 0;
        case CallApi.CONFIG_MAJOR_PLAY_INCOMING_RING:
            _CallApi.setIsPlayIncomingRing(value.equals("yes"));
            return 0;
        default:
            // Minor is used only in the SRTP case and here; the Java branches ignore it.
            return SciCall.setCfgValueNative(majorType, minor, value);
        }
    }

    /**
     * 作用: 获取配置参数的当前值
     *
     * @return 参数值
     */
    public static String getConfig(int majorType, int minor) {
        // Only the two Java-side flags can be read back; any other major returns null, even when
        // `setConfig` accepted it.
        String ret = null;
        switch (majorType) {
        case CallApi.CONFIG_MAJOR_PLAY_TONE:
            ret = _CallApi.isPlayTone() ? CallApi.CFG_VALUE_YES : CallApi.CFG_VALUE_NO;
            break;
        case CallApi.CONFIG_MAJOR_PLAY_INCOMING_RING:
            ret = _CallApi.isPlayIncomingRing() ? CallApi.CFG_VALUE_YES : CallApi.CFG_VALUE_NO;
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * 作用: 获取App扩展配置参数
     *
     * @return 参数值
     */
    public static String getCustomCfg(String strName) {
        // A null or empty name is logged and returns null, without a native lookup.
        String ret = null;
        if (TextUtils.isEmpty(strName)) {
            LogApi.e("V2OIP", "CallApi getCustomCfg strName is empty");
            return ret;
        }
        if (CFG_CALLLOG_INSERT_SYS_DB.equals(strName)) {
            // Three names are answered from Java state as "yes" or "no". `CFG_CALL_WAKE_LOCK` and
            // `CFG_USE_SYS_CALLLOG` are set in Java by `setCustomCfg` but read here through the
            // native getter.
            return _CallApi.isCallLogInsertSysDb() ? CFG_VALUE_YES : CFG_VALUE_NO;
        } else if (CFG_MONITOR_SYS_CALL_STATUS.equals(strName)) {
            return CSCallStateReceiver.ifMonitorCSCallState() ? CFG_VALUE_YES : CFG_VALUE_NO;
        } else if (CFG_CALL_SUPPORT_RING.equals(strName)) {
            // Reads the same `_CallApi` flag as `getConfig(CONFIG_MAJOR_PLAY_TONE, ...)`.
            return _CallApi.isPlayTone() ?
                    CallApi.CFG_VALUE_YES : CallApi.CFG_VALUE_NO;
        }
        // Any other name goes to native code, and its result is returned as is.
        return SciCall.getCustomCfgNative(strName);
    }

    /**
     * Checks a record source id through `_CallApi`.
     */
    public static boolean isAudioRecordSourceLegal(int source) {
        return _CallApi.isAudioRecordSourceLegal(source);
    }

    /**
     * Goes straight to native code, bypassing `setConfig`.
     */
    public static int setAssistVideoEnable(boolean isEnable) {
        SciLog.logApi(TAG, "setAssistVideoEnable isEnable:" + isEnable);
        return SciCall.setAssistantVideoEnableNative(isEnable);
    }

    /**
     * The native getter is named without the "Native" suffix used by the setter below.
     */
    public static int getVoiceDelay() {
        return SciCall.getVoiceDelay();
    }

    /**
     * Logs and sets the delay natively; the native result is returned.
     */
    public static int setVoiceDelay(int iDelay) {
        SciLog.logApi(TAG, "setVoiceDelay:" + iDelay);
        return SciCall.setVoiceDelayNative(iDelay);
    }

    /**
     * Returns `_CallApi`'s result.
     */
    public static int setPauseMode(int pauseMode) {
        SciLog.logApi(TAG, "setPauseMode mode:" + pauseMode);
        return _CallApi.setPauseMode(pauseMode);
    }

    /**
     * The create and set surface methods reject null with 1 and do not forward it; the delete
     * methods below forward their argument without this check.
     */
    public static int createLocalVideoSurface(Surface localSurface) {
        SciLog.logApi(TAG, "createLocalVideoSurface");
        if (localSurface == null) {
            SciLog.logApi(TAG, "localSurface is null");
            return 1;
        }
        return _CallApi.createLocalVideoSurface(localSurface);
    }

    /**
     * Same null rule as create; a non-null surface goes to `_CallApi.setLocalVideoSurface`.
     */
    public static int setLocalVideoSurface(Surface localSurface) {
        SciLog.logApi(TAG, "setLocalVideoSurface");
        if (localSurface == null) {
            SciLog.logApi(TAG, "localSurface is null");
            return 1;
        }
        return _CallApi.setLocalVideoSurface(localSurface);
    }

    /**
     * Remote-side counterpart with the same null handling.
     */
    public static int createRemoteVideoSurface(Surface remoteSurface) {
        SciLog.logApi(TAG, "createRemoteVideoSurface");
        if (remoteSurface == null) {
            SciLog.logApi(TAG, "remoteSurface is null");
            return 1;
        }
        return _CallApi.createRemoteVideoSurface(remoteSurface);
    }

    public static int setRemoteVideoSurface(Surface remoteSurface) {
        SciLog.logApi(TAG, "setRemoteVideoSurface");
        if (remoteSurface == null) {
            SciLog.logApi(TAG, "remoteSurface is null");
            return 1;
        }
        return _CallApi.setRemoteVideoSurface(remoteSurface);
    }

    /**
     * No null check; the surface is forwarded as received and nothing is returned.
     */
    public static void deleteLocalVideoSurface(Surface localSurface) {
        SciLog.logApi(TAG, "deleteLocalVideoSurface");
        _CallApi.deleteLocalVideoSurface(localSurface);
    }

    public static void deleteRemoteVideoSurface(Surface remoteSurface) {
        SciLog.logApi(TAG, "deleteRemoteVideoSurface");
        _CallApi.deleteRemoteVideoSurface(remoteSurface);
    }

    /**
     * Camera rotation goes through `_CallApi`; render rotation, further down, goes to native code
     * directly.
     */
    public static int setCameraRotate(int iRotate) {
        SciLog.logApi(TAG, "setCameraRotate iRotate:" + iRotate);
        return _CallApi.setCameraRotate(iRotate);
    }

    public static int getCameraRotate() {
        return _CallApi.getCameraRotate();
    }

    /**
     * Looks up rotation for a given camera id, unlike `getCameraRotate`, which takes none.
     */
    public static int getCameraRotateByCameraId(int cameraId) {
        return _CallApi.getCameraRotateById(cameraId);
    }

    public static int getCameraCount() {
        return _CallApi.getCameraCount();
    }

    public static int getCamera() {
        return _CallApi.getCamera();
    }

    /**
     * `switchCamera` takes no target, while `switchCameraTo` passes an explicit id.
     */
    public static void switchCamera() {
        SciLog.logApi(TAG, "switchCamera");
        _CallApi.switchCamera();
    }

    public static void switchCameraTo(int cameraID) {
        SciLog.logApi(TAG, "switchCameraTo camera: " + cameraID);
        _CallApi.switchCameraTo(cameraID);
    }

    /**
     * `switchSpeakerTo` takes an int route, which is forwarded unchecked.
     */
    public static void switchSpeaker() {
        SciLog.logApi(TAG, "switchSpeaker");
        _CallApi.switchSpeaker();
    }

    public static void switchSpeakerTo(int nSpeaker) {
        SciLog.logApi(TAG, "switchSpeakerTo speaker:" + nSpeaker);
        _CallApi.switchSpeakerTo(nSpeaker);
    }

    /**
     * Native render rotation; its result is returned, unlike `setVideoLevel`.
     */
    public static int setVideoRenderRotate(int iRotate) {
        SciLog.logApi(TAG, "setVideoRenderRotate iRotate:" + iRotate);
        return SciCall.setVideoRenderRotateNative(iRotate);
    }

    /**
     * The native result is discarded; read the level back with `getVideoLevel`, which calls
     * `getVideoConfigSet`.
     */
    public static void setVideoLevel(int iVideoLevel) {
        SciLog.logApi(TAG, "setVideoLevel iVideoLevel:" + iVideoLevel);
        SciCall.setVideoConfigSetNative(iVideoLevel);
    }

    /**
     * The getters take no stream type, while the matching setters below take a char `iCallType`.
     */
    public static int getVideoMaxSendSize() {
        return SciCall.getVideoMaxSendSize();
    }

    public static int getVideoMaxSendBitRate() {
        return SciCall.getVideoMaxSendBitRate();
    }

    public static int getVideoMaxSendFrameRate() {
        return SciCall.getVideoMaxSendFrameRate();
    }

    public static int getVideoMaxRecvSize() {
        return SciCall.getVideoMaxRecvSize();
    }

    public static int getVideoMaxRecvBitRate() {
        return SciCall.getVideoMaxRecvBitRate();
    }

    public static int getVideoMaxRecvFrameRate() {
        return SciCall.getVideoMaxRecvFrameRate();
    }

    public static int getVideoLevel() {
        return SciCall.getVideoConfigSet();
    }

    /**
     * `iCallType` is a char, so pass `CALL_VIDEO_TYPE_MAIN` (0) or `CALL_VIDEO_TYPE_ASSISTANT`
     * (1); `iVideoSize` takes a size code such as 14, widened to long.
     */
    public static int setVideoMaxSendSize(char iCallType, long iVideoSize) {
        return SciCall.setVideoMaxSendSizeNative(iCallType, iVideoSize);
    }

    /**
     * Bit rate in bits per second, for example `CALL_VIDEO_BIT_RATE_512K` (512000).
     */
    public static int setVideoMaxSendBitRate(char iCallType, long iBitRate) {
        return SciCall.setVideoMaxSendBitRateNative(iCallType, iBitRate);
    }

    public static int setVideoMaxSendFrameRate(char iCallType, long iFrameRate) {
        return SciCall.setVideoMaxSendFrameRateNative(iCallType, iFrameRate);
    }

    public static int setVideoMaxRecvSize(char iCallType, long iVideoSize) {
        return SciCall.setVideoMaxRecvSizeNative(iCallType, iVideoSize);
    }

    public static int setVideoMaxRecvBitRate(char iCallType, long iBitRate) {
        return SciCall.setVideoMaxRecvBitRateNative(iCallType, iBitRate);
    }

    public static int setVideoMaxRecvFrameRate(char iCallType, long iFrameRate) {
        return SciCall.setVideoMaxRecvFrameRateNative(iCallType, iFrameRate);
    }

    /**
     * The `(char)` cast keeps only the low 16 bits of `iCallType`: 1 stays 1, while 65537 also
     * becomes 1.
     */
    public static int setAssistantVideoPara(int iCallType, long iParaType, long iParaValue) {
        return SciCall.setAssistantVideoParaNative((char) iCallType, iParaType, iParaValue);
    }

    /**
     * `nType` is forwarded as is, and the native string is returned.
     */
    public static String getSSOpNumberByType(int nType) {
        return SciCall.getSSOpNumberNative(nType);
    }

    public static int setCustomCfg(String strName, String strValue) {
        // Unlike `setConfig`, an empty value is rejected as well as an empty name; both return 1
        // before logging.
        if (TextUtils.isEmpty(strName) || TextUtils.isEmpty(strValue)) {
            SciLog.logApi(TAG, "setCustomCfg strName or strValue is empty");
            return 1;
        }
        SciLog.logApi(TAG, "setCustomCfg strName:" + strName + " strValue:" + strValue);
        if (CFG_CALLLOG_INSERT_SYS_DB.equals(strName)) {
            // Each Java branch stores a flag that is true only for exact "yes" and then falls
            // through to return 0.
            _CallApi.setCallLogInsertSysDb(CFG_VALUE_YES.equals(strValue));
        } else if (CFG_MONITOR_SYS_CALL_STATUS.equals(strName)) {
            CSCallStateReceiver.setMonitorCSCallState(CFG_VALUE_YES.equals(strValue));
        } else if (CFG_CALL_SUPPORT_RING.equals(strName)) {
            _CallApi.setIsPlayTone(CFG_VALUE_YES.equals(strValue));
        } else if (CFG_CALL_WAKE_LOCK.equals(strName)) {
            _CallApi.setSupWakeLock(CFG_VALUE_YES.equals(strValue));
        } else if (CFG_USE_SYS_CALLLOG.equals(strName)) {
            _CallApi.setIsUseSysCallLog(CFG_VALUE_YES.equals(strValue));
            // Only this name makes a second call after storing its flag.
            CallLogs.setCallLogUri();
        } else {
            // Unrecognised names return the native result instead of the fixed 0 below.
            return SciCall.setCustomCfgNative(strName, strValue);
        }
        return 0;
    }
}
