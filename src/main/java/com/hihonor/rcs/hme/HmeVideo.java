/*
 * Forwards each video call straight to the native SciHmeVideo layer and returns its integer or
 * string result unchanged.
 */
package com.hihonor.rcs.hme;

import android.content.Context;

import com.hihonor.sci.SciHmeVideo;

public class HmeVideo {

    public static int setModeNativeRcs() {

        return SciHmeVideo.setModeNativeRcs();
    }

    /**
     * The context argument is not passed on; SciHmeVideo.setup takes no arguments.
     */
    public static int setup(Context context) {

        return SciHmeVideo.setup();
    }

    public static int destroy() {

        return SciHmeVideo.destroy();
    }

    public static String getVersion() {

        return SciHmeVideo.getVersion();
    }
}
