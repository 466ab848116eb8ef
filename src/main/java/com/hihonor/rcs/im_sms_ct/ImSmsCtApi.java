/*
 * Entry point for sending SMS-over-IM messages through the native SciIm layer, with init
 * registering the receive callback first.
 */
package com.hihonor.rcs.im_sms_ct;

import android.content.Context;

import com.hihonor.sci.SciIm;
import com.hihonor.sci.SciImCb;

public class ImSmsCtApi {
    public static final int CONFIG_MINOR_TYPE_DEFAULT = 0xFFFF;

    private static boolean mInitFlag = false;
    private static ImSmsCtCbImpl mImSmsCtCb = null;

    /**
     * Only the first call creates the callback and registers it with SciImCb; later calls return 0
     * at once, so their context is ignored.
     */
    public static int init(Context context) {
        if (mInitFlag) {
            return 0;
        }
        mImSmsCtCb = new ImSmsCtCbImpl(context);
        SciImCb.setSmsCtCallback(mImSmsCtCb);
        mInitFlag = true;
        return 0;
    }

    public static int sendMsg(String pcRecver, String pcExtra, SciIm.SmsCtSendMsg smsCtSendMsg) {
        return SciIm.smsCtSendMsgNative(pcRecver, pcExtra, smsCtSendMsg);
    }

    public static int getMaxMsgLen() {
        return SciIm.smsCtGetMaxMsgLen();
    }

    public static String getConfig(int iMajorType, int iMinorType) {
        String configValue = null;
        return configValue;
    }
}
