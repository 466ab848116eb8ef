package cleanup;

import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciSys;

/**
 * Shuts the native SDK down when the app crashes: the SDK log file is closed, so that it keeps
 * what was written up to the crash, and the native stack is torn down before the process dies.
 */
public final class SdkCleaner {
    private static final String TAG = "SdkCleaner";
    private static final SdkCleaner INSTANCE = new SdkCleaner();

    private SdkCleaner() {
    }

    public static SdkCleaner getInstance() {
        return INSTANCE;
    }

    public void clean() {
        SciLog.logApi(TAG, "clean");
        SciSys.closeLogFile();
        SciSys.destory();
    }
}
