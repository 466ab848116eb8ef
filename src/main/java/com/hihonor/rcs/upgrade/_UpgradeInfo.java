/*
 * Serializable holder with the same seven values as UpgradeInfo, but the description is named
 * changeDesStr. It adds a no-argument constructor so an instance can be filled through setters,
 * and a toString that lists every field.
 */
package com.hihonor.rcs.upgrade;

import java.io.Serializable;

public class _UpgradeInfo implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String newVersion;

    private String urlStr;

    private String urlMd5;

    private String url2Str;

    private String url2Md5;

    /**
     * The value 1 marks a forced upgrade, matching _UpgradeApi.FORCED_UPDATE_FLAG.
     */
    private int forceUpgradeFlag;

    private String changeDesStr;

    /**
     * Leaves every String field null and forceUpgradeFlag 0 until the setters run.
     */
    public _UpgradeInfo() {

    }

    public _UpgradeInfo(String newVersion, String urlStr, String urlMd5,
            String url2Str, String url2Md5, int forceUpgradeFlag, String changeDesStr) {
        this.newVersion = newVersion;
        this.urlStr = urlStr;
        this.urlMd5 = urlMd5;
        this.url2Str = url2Str;
        this.url2Md5 = url2Md5;
        this.forceUpgradeFlag = forceUpgradeFlag;
        this.changeDesStr = changeDesStr;
    }

    public String getChangeDesStr() {
        return changeDesStr;
    }

    public int getForceUpgradeFlag() {
        return forceUpgradeFlag;
    }

    public String getNewVersion() {
        return newVersion;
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

    public void setChangeDesStr(String changeDesStr) {
        this.changeDesStr = changeDesStr;
    }

    public void setForceUpgradeFlag(int forceUpgradeFlag) {
        this.forceUpgradeFlag = forceUpgradeFlag;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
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

    /**
     * The output starts with "UpgradeInfo [" rather than this class's own name, and null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "UpgradeInfo [newVersion=" + newVersion + ", urlStr=" + urlStr + ", urlMd5=" + urlMd5 + ", url2Str="
                + url2Str + ", url2Md5=" + url2Md5 + ", forceUpgradeFlag=" + forceUpgradeFlag + ", changeDesStr="
                + changeDesStr + "]";
    }

}
