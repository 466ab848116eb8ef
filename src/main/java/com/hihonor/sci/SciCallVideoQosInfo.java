/*
 * Holds video send and receive quality figures (resolution, frame rate, bit rate, loss, jitter,
 * delay and codec) in public fields, with no logic.
 */
package com.hihonor.sci;

/**
 * video information
 *
 */
public class SciCallVideoQosInfo {
    public int sendResWidth;
    public int sendResHeight;
    public int recvResWidth;
    public int recvResHeight;
    public int sendFramRate;
    public int recvFramRate;
    public int sendBitRate;
    public int recvBitRate;
    public int lostRatio;
    public int sendLostRatio;
    public int jitter;
    public int delay;
    public String codec;
}
