/*
 * Reads message-waiting indication data from the native SciLogin layer. getMwiMessageCount maps a
 * type constant onto one of three four-slot count arrays, one each for voice, video and fax. The
 * other two methods pass their native values straight through.
 */
package com.hihonor.rcs.login;

import com.hihonor.sci.SciLogin;

public class MwiApi {

    /**
     * Name of the event for a received MWI message.
     */
    public static final String EVENT_SYS_MWI_RECV_MSG = "event_sys_mwi_recv_msg";

    public static final int TYPE_GET_FAX_NEW_EMERGENT_MESSAGE_COUNT = 10;

    public static final int TYPE_GET_FAX_NEW_MESSAGE_COUNT = 8;

    public static final int TYPE_GET_FAX_OLD_EMERGENT_MESSAGE_COUNT = 11;

    public static final int TYPE_GET_FAX_OLD_MESSAGE_COUNT = 9;

    public static final int TYPE_GET_VIDEO_NEW_EMERGENT_MESSAGE_COUNT = 6;

    public static final int TYPE_GET_VIDEO_NEW_MESSAGE_COUNT = 4;

    public static final int TYPE_GET_VIDEO_OLD_EMERGENT_MESSAGE_COUNT = 7;

    public static final int TYPE_GET_VIDEO_OLD_MESSAGE_COUNT = 5;

    public static final int TYPE_GET_VOICE_NEW_EMERGENT_MESSAGE_COUNT = 2;

    public static final int TYPE_GET_VOICE_NEW_MESSAGE_COUNT = 0;

    public static final int TYPE_GET_VOICE_OLD_EMERGENT_MESSAGE_COUNT = 3;

    public static final int TYPE_GET_VOICE_OLD_MESSAGE_COUNT = 1;

    public static String getMwiMessageAccount() {
        return SciLogin.getMwiMessageAccount();
    }

    public static int getMwiMessageCount(int type) {
        // All three arrays are filled by native calls on every request, even though only one value
        // is returned.
        int[] voiceMessageCount = new int[4];
        int[] videoMessageCount = new int[4];
        int[] faxMessageCount = new int[4];
        SciLogin.getMwiVoiceMessageCountNative(voiceMessageCount);
        SciLogin.getMwiVideoMessageCountNative(videoMessageCount);
        SciLogin.getMwiFaxMessageCountNative(faxMessageCount);
        // Types 0–3 index the voice array, 4–7 the video array and 8–11 the fax array, each at
        // position type minus the group's first value. For example, type 6 returns
        // videoMessageCount[2] and type 9 returns faxMessageCount[1].
        switch (type) {
            case 0:
                return voiceMessageCount[0];
            case 1:
                return voiceMessageCount[1];
            case 2:
                return voiceMessageCount[2];
            case 3:
                return voiceMessageCount[3];
            case 4:
                return videoMessageCount[0];
            case 5:
                return videoMessageCount[1];
            case 6:
                return videoMessageCount[2];
            case 7:
                return videoMessageCount[3];
            case 8:
                return faxMessageCount[0];
            case 9:
                return faxMessageCount[1];
            case 10:
                return faxMessageCount[2];
            case 11:
                return faxMessageCount[3];
            // An unknown type returns 0, which cannot be told apart from a real count of zero.
            default:
                return 0;
        }
    }

    public static boolean getMwiMessageWait() {
        return SciLogin.getMwiMessageWait();
    }
}
