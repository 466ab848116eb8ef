package app.im;

import com.hihonor.sci.SciIm;

/**
 * IM settings that the messaging code reads: the IM feature level set through
 * AppContext.setFeatureLevel, and whether messages may wait for the connection.
 */
public class ImConfig {
    public static ImConfig instance;

    public int featureLevel = 0;

    public static synchronized ImConfig getInstance() {
        if (instance == null) {
            instance = new ImConfig();
        }
        return instance;
    }

    /**
     * Pending messages are sent on reconnect only when the network keeps offline messages.
     */
    public static boolean isPendingSendEnabled() {
        return SciIm.isSupOfflineSend();
    }

    public void setFeatureLevel(int featureLevel) {
        this.featureLevel = featureLevel;
    }

    public boolean isImFeatureEnabled() {
        return featureLevel > 0;
    }
}
