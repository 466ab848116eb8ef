package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the native SCI library's log upload (SciUplog) and the log server behind it: an
 * upload copies the archive into the server's folder (sci-standin/uploads in the app's cache) and
 * answers through SciUplogCb.uplogCbUplogResult: 900 when done, 1 without a URL or archive, 3
 * without a network.
 */
@DoNotInstrument
@Implements(value = SciUplog.class, isInAndroidSdk = false)
public class ShadowSciUplog {
    static final int RESULT_SUCCESS = 900;
    static final int RESULT_FAILED = 1;
    static final int RESULT_NET_UNAVAILABLE = 3;

    static final class State {
        String uploadUrl;
        String hmeLogPath;
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    static void setUploadUrl(String url) {
        st().uploadUrl = url;
    }

    /**
     * The server's folder that received the uploads.
     */
    static File uploads() {
        return new File(SciStandIn.context().getCacheDir(), "sci-standin/uploads");
    }

    @Implementation
    protected static int logStatic(String module, String item, String kind, boolean isAutoTest) {
        SciStandIn.record("SciUplog.logStatic", module, item, kind, isAutoTest);
        return 0;
    }

    @Implementation
    protected static int uploadNative(String url, String zipPath) {
        SciStandIn.record("SciUplog.uploadNative", url, zipPath);
        if (url == null || url.isEmpty() || zipPath == null || !new File(zipPath).isFile()) {
            return 1;
        }
        SciStandIn.post(() -> {
            int result;
            if (ShadowSciSys.st().netType == 0) {
                result = RESULT_NET_UNAVAILABLE;
            } else {
                File source = new File(zipPath);
                File target = new File(uploads(), source.getName());
                try {
                    target.getParentFile().mkdirs();
                    Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    result = RESULT_SUCCESS;
                } catch (IOException e) {
                    result = RESULT_FAILED;
                }
            }
            SciUplogCb.uplogCbUplogResult(result);
        });
        return 0;
    }

    /**
     * The upload address the network gave (SciStandIn.requestLogUpload), else none (1).
     */
    @Implementation
    protected static int getUrlNative(String[] url) {
        String uploadUrl = st().uploadUrl;
        if (uploadUrl == null || url == null || url.length == 0) {
            return 1;
        }
        url[0] = uploadUrl;
        return 0;
    }

    @Implementation
    protected static int resultNative(int result) {
        SciStandIn.record("SciUplog.resultNative", result);
        return 0;
    }

    @Implementation
    protected static int getFlushLog() {
        SciStandIn.record("SciUplog.getFlushLog");
        return 0;
    }

    /**
     * The stand-in writes its logs readable, so the fix-up is a copy.
     */
    @Implementation
    protected static int fixupXLogFileNative(String logFile, String targetFile) {
        SciStandIn.record("SciUplog.fixupXLogFileNative", logFile, targetFile);
        try {
            Files.copy(new File(logFile).toPath(), new File(targetFile).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException | RuntimeException e) {
            return 1;
        }
    }

    @Implementation
    protected static int setLogQoeEnableNative(boolean isEnable) {
        SciStandIn.record("SciUplog.setLogQoeEnableNative", isEnable);
        return 0;
    }

    @Implementation
    protected static int setHmeLogPathNative(String path) {
        SciStandIn.record("SciUplog.setHmeLogPathNative", path);
        st().hmeLogPath = path;
        return 0;
    }

    @Implementation
    protected static String getHmeLogPath() {
        return st().hmeLogPath;
    }

    @Implementation
    protected static int setLogFileCountNative(int fileCount) {
        SciStandIn.record("SciUplog.setLogFileCountNative", fileCount);
        return 0;
    }

    @Implementation
    protected static int setLogFileInfoNative(SciLogCfg logCfg) {
        SciStandIn.record("SciUplog.setLogFileInfoNative", logCfg);
        ShadowSciSys.st().logCfg = logCfg;
        return 0;
    }

    @Implementation
    protected static int setLogNtyErrCodeNative(boolean enable) {
        SciStandIn.record("SciUplog.setLogNtyErrCodeNative", enable);
        return 0;
    }
}
