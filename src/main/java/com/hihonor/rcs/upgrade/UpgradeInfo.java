/*
 * Serializable holder for a new-version offer: the version string, two download URLs each paired
 * with an MD5 value, a force-upgrade flag and a description. _UpgradeApi builds one from the
 * native upgrade callback and puts it into the new-version broadcast under
 * UpgradeApi.PARAM_UPGRADE_INFO, so receivers read it back as a Serializable extra.
 */
package com.hihonor.rcs.upgrade;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible; it needs changing if the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String newVersion;

    private String urlStr;

    private String urlMd5;

    private String url2Str;

    private String url2Md5;

    /**
     * The value 1 matches UpgradeApi.STATUS_FORCED_UPDATE, which marks a forced upgrade.
     */
    private int forceUpgradeFlag;

    /**
     * Filled from the change description that getUpgradeMeg fetches, not from the native
     * callback's own arguments.
     */
    private String newVersionDesc;

    public UpgradeInfo(String newVersion, String urlStr, String urlMd5,
                       String url2Str, String url2Md5, int forceUpgradeFlag,
                       String newVersionDesc) {
        this.newVersion = newVersion;
        this.urlStr = urlStr;
        this.urlMd5 = urlMd5;
        this.url2Str = url2Str;
        this.url2Md5 = url2Md5;
        this.forceUpgradeFlag = forceUpgradeFlag;
        this.newVersionDesc = newVersionDesc;
    }

    public int getForceUpgradeFlag() {
        return forceUpgradeFlag;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getNewVersionDesc() {
        return newVersionDesc;
    }

    public String getUrl2Md5() {
        return url2Md5;
    }

    public String getUrl2Str() {
        return url2Str;
    }

    public String getUrlMd5() {
        return urlMd5;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public void setForceUpgradeFlag(int forceUpgradeFlag) {
        this.forceUpgradeFlag = forceUpgradeFlag;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setNewVersionDesc(String newVersionDesc) {
        this.newVersionDesc = newVersionDesc;
    }

    public void setUrl2Md5(String url2Md5) {
        this.url2Md5 = url2Md5;
    }

    public void setUrl2Str(String url2Str) {
        this.url2Str = url2Str;
    }

    public void setUrlMd5(String urlMd5) {
        this.urlMd5 = urlMd5;
    }

    public void setUrlStr(String urlStr) {
        this.urlStr = urlStr;
    }
}
