/*
 * Wraps a native video library with static methods that create, set and delete local and remote
 * surfaces and renderers. The static initializer loads the library when the class is first
 * initialized, before any native method here can be reached. Each public method ending in Native
 * forwards its object argument to the private native method of the same name without the suffix
 * and returns that int result unchanged. setup, destroy, getVersion and setModeNativeRcs are
 * native methods exposed directly, with no wrapper.
 */
package com.hihonor.sci;

public class SciHmeVideo {
    static {
        // Runs SciSys.loadLib with this library name once per class initialization; if it throws,
        // the class fails to initialize and none of these methods can be used.
        SciSys.loadLib("sci_call_hme_video");
    }

    /**
     * Takes a plain Object, so the argument type is not checked on the Java side; a mismatch
     * surfaces only inside the native call.
     */
    public static int createAssistantHMERenderNative(Object jawt) {
        return SciHmeVideo.createAssistantHMERender(jawt);
    }

    public static int createHMERenderNative(Object jawt) {
        return SciHmeVideo.createHMERender(jawt);
    }

    public static int createLocalRenderNative(Object obj) {
        return SciHmeVideo.createLocalRender(obj);
    }

    public static int createLocalSurfaceNative(Object surface) {
        return SciHmeVideo.createLocalSurface(surface);
    }

    public static int createRemoteSurfaceNative(Object surface) {
        return SciHmeVideo.createRemoteSurface(surface);
    }

    public static int deleteAssistantHMERenderNative(Object jawt) {
        return SciHmeVideo.deleteAssistantHMERender(jawt);
    }

    public static int deleteHMERenderNative(Object jawt) {
        return SciHmeVideo.deleteHMERender(jawt);
    }

    public static int deleteLocalRenderNative(Object obj) {
        return SciHmeVideo.deleteLocalRender(obj);
    }

    public static int deleteLocalSurfaceNative(Object surface) {
        return SciHmeVideo.deleteLocalSurface(surface);
    }

    public static int deleteRemoteSurfaceNative(Object surface) {
        return SciHmeVideo.deleteRemoteSurface(surface);
    }

    public static int setLocalSurfaceNative(Object surface) {
        return SciHmeVideo.setLocalSurface(surface);
    }

    public static int setRemoteSurfaceNative(Object surface) {
        return SciHmeVideo.setRemoteSurface(surface);
    }

    /**
     * Each create method has a delete counterpart that takes the same kind of argument.
     */
    private static native int createAssistantHMERender(Object jawt);

    private static native int createHMERender(Object jawt);

    private static native int createLocalRender(Object obj);

    private static native int createLocalSurface(Object surface);

    private static native int createRemoteSurface(Object surface);

    private static native int deleteAssistantHMERender(Object jawt);

    private static native int deleteHMERender(Object jawt);

    private static native int deleteLocalRender(Object obj);

    private static native int deleteLocalSurface(Object surface);

    private static native int deleteRemoteSurface(Object surface);

    /**
     * Public natives are called directly, and any failure shows up only in the returned int or
     * string.
     */
    public static native int destroy();

    public static native String getVersion();

    private static native int setLocalSurface(Object surface);

    public static native int setModeNativeRcs();

    private static native int setRemoteSurface(Object surface);

    public static native int setup();
}
