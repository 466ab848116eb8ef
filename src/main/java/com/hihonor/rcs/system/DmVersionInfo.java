package com.hihonor.rcs.system;

/** DM version info.
 *
 */
public class DmVersionInfo {
    public String version;

    public String platform;

    public String os;

    public String applicationName;

    public String versionInfo;

    /**
     * Leaves every field null; the setters never rebuild versionInfo.
     */
    public DmVersionInfo() {
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getOs() {
        return os;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    /** Builds the version info; versionInfo is "version-" followed by the other parts.
     *
     * @param version the version of dm.
     * @param platform terminal platform.
     * @param os the os name of terminal.
     * @param applicationName the application name.
     * @param applicationVersion the application version.
     */
    public DmVersionInfo(String version, String platform, String os, String applicationName,
                         String applicationVersion) {
        this.version = version;
        this.platform = platform;
        this.os = os;
        this.applicationName = applicationName;
        // Only "-" separates version from the rest; the other parts are joined with no separator,
        // e.g. ("1.0", "A", "B", "C", "2") gives "1.0-ABC2". applicationVersion is kept only
        // inside versionInfo. A null version throws NullPointerException; other null parts append
        // "null".
        this.versionInfo = new StringBuilder(version).append("-")
                .append(platform)
                .append(os)
                .append(applicationName)
                .append(applicationVersion)
                .toString();
    }
}
