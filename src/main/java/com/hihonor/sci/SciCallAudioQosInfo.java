package com.hihonor.sci;

/**
 * The audio Qos base Information
 */
public class SciCallAudioQosInfo {
    
    /** The send bit rate */
    public int sendBitRate;
    
    /** The receive bit rate */
    public int recvBitRate;
    
    /** The lost rate */
    public int lostRatio;
    
    /** The jitter */
    public int jitter;
    
    /** The delay */
    public int delay;

    /**
     * Fields start at 0 and codec at null until a caller fills them. Nothing here checks ranges.
     */
    public int sendLostRatio;
    
    /** The name of negotiated codec */
    public String codec;
}
