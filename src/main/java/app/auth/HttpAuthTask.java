/*
 * Holds one authentication request in one of two forms: a UI task with a URL, a challenge header
 * and an auth parameter, answered by broadcast, or a native task with a GBA type and a NAF id,
 * answered through native code. The uiTask flag tells HttpAuthManager which path to take.
 */
package app.auth;

import com.hihonor.rcs.utils.logger.Logger;

public class HttpAuthTask {
    private static final Logger logger = Logger.getLogger("HTTP_" + HttpAuthTask.class.getSimpleName());
    private String authParam;
    private int gbaType;
    private byte[] nafId;
    private long requestId;
    private boolean uiTask;
    private String url;
    private String wwwAuthenticate;

    /**
     * Leaves nafId null and gbaType 0, so HttpAuthManager reads those values only for non-UI
     * tasks.
     */
    HttpAuthTask(long j, String str, String str2, String str3) {
        this.requestId = j;
        this.url = str;
        this.wwwAuthenticate = str2;
        this.authParam = str3;
        this.uiTask = true;
        logger.debug("Create UI http auth task[" + this.requestId + "] url[" + this.url + "]");
    }

    public String getWwwAuthenticate() {

        return this.wwwAuthenticate;
    }

    public String getAuthParam() {

        return this.authParam;
    }

    public int getGbaType() {
        return this.gbaType;
    }

    public long getRequestId() {

        return this.requestId;
    }

    /**
     * Returns a copy, so callers cannot change the stored id.
     */
    public byte[] getNafId() {
        return (byte[]) this.nafId.clone();
    }

    public String getUrl() {

        return this.url;
    }

    public boolean isUiTask() {

        return this.uiTask;
    }

    /**
     * Copies the array, so bArr must not be null.
     */
    HttpAuthTask(int i, byte[] bArr, long j) {
        this.gbaType = i;
        this.nafId = (byte[]) bArr.clone();
        this.requestId = j;
        this.uiTask = false;
        logger.debug("Create http auth task[" + this.requestId + "] gbaType[" + i + "]");
    }
}
