// Stand-in for com.hihonor.hme.Audio, the audio side of the vendor's native media engine (HME), which is
// not on this host: no engine is started here, so closing the call API has no audio engine to release.
package com.hihonor.hme;

public class Audio {
    public static void onDestroy() {
    }
}
