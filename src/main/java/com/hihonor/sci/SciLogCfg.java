package com.hihonor.sci;

/**
 * Holder for log settings. Fields default to null, 0 and false until assigned.
 */
public class SciLogCfg {
    public String filePath;  // 日志路径
    public String fileName;  // 日志文件名
    public long fileCount; // 日志文件个数
    public long fileSize;  // 单段大小
    public boolean closeCache; // 是否关闭日志缓存
}
