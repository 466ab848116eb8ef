/*
 * Plain mutable holder of log-file settings passed through LogApi.setLogFileInfo and
 * getLogFileInfo.
 */
package com.hihonor.rcs.log;

public class LogFileInfo {
    public String fileDir;
    public String fileName;
    public long fileSize;
    public long fileCount;
    public boolean closeCache;
}
