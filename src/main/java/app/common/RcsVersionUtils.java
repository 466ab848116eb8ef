package app.common;

/**
 * rcs version utils
 */
public class RcsVersionUtils {

    public static int getChatbotVersion() {
        // Defaults to 1, so the chatbot condition in isRcsVersionSupported holds unless it is
        // configured below 1.
        return ConfigReader.getInt("chatbot_version", 1);
    }

    public static int getHnRcsVersion() {
        return ConfigReader.getInt("hn_rcs_version", 0);
    }

    /**
     * whether the rcs version is at least 3 and the chatbot version at least 1
     *
     * @return true if both versions are high enough
     */
    public static boolean isRcsVersionSupported() {
        return getHnRcsVersion() >= 3 && getChatbotVersion() >= 1;
    }

    public static boolean supportsHnRcsV2() {
        // Reads the same key as getHnRcsVersion, with a threshold of 2.
        return ConfigReader.getInt("hn_rcs_version", 0) >= 2;
    }

}
