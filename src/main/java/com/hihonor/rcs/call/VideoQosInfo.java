package com.hihonor.rcs.call;

/**
 * Plain holder of video quality statistics for a call, filled by CallSession from the native
 * SciCallVideoQosInfo; like AudioQosInfo it converts nothing. An unset codec stays null and unset
 * numbers stay 0.
 */
public class VideoQosInfo
{
    private String codec;

    private int delay;

    private int jitter;

    private int lostRatio;

    private int sendLostRatio;

    private int recvBitRate;

    private int sendBitRate;

    private int recvFramRate;

    private int sendFramRate;

    private int sendResWidth;

    private int sendResHeight;

    private int recvResWidth;

    private int recvResHeight;

    /**
     * set codec.
     *
     * @param codec the codec
     */
    public void setCodec(String codec)
    {
        this.codec = codec;
    }

    /**
     * set delay.
     *
     * @param delay the delay
     */
    public void setDelay(int delay)
    {
        this.delay = delay;
    }

    /**
     * set jitter.
     *
     * @param jitter the jitter
     */
    public void setJitter(int jitter)
    {
        this.jitter = jitter;
    }

    /**
     * set lostRatio.
     *
     * @param lostRatio the lostRatio
     */
    public void setLostRatio(int lostRatio)
    {
        this.lostRatio = lostRatio;
    }

    /**
     * set sendLostRatio.
     *
     * @param sendLostRatio the sendLostRatio
     */
    public void setSendLostRatio(int sendLostRatio)
    {
        this.sendLostRatio = sendLostRatio;
    }

    /**
     * set recvBitRate.
     *
     * @param recvBitRate the recvBitRate
     */
    public void setRecvBitRate(int recvBitRate)
    {
        this.recvBitRate = recvBitRate;
    }

    /**
     * set sendBitRate.
     *
     * @param sendBitRate the sendBitRate
     */
    public void setSendBitRate(int sendBitRate)
    {
        this.sendBitRate = sendBitRate;
    }

    /**
     * set recvFramRate.
     *
     * @param recvFramRate the recvFramRate
     */
    public void setRecvFramRate(int recvFramRate)
    {
        this.recvFramRate = recvFramRate;
    }

    /**
     * set sendFramRate.
     *
     * @param sendFramRate the sendFramRate
     */
    public void setSendFramRate(int sendFramRate)
    {
        this.sendFramRate = sendFramRate;
    }

    /**
     * set sendResWidth.
     *
     * @param sendResWidth the sendResWidth
     */
    public void setSendResWidth(int sendResWidth)
    {
        this.sendResWidth = sendResWidth;
    }

    /**
     * set sendResHeight.
     *
     * @param sendResHeight the sendResHeight
     */
    public void setSendResHeight(int sendResHeight)
    {
        this.sendResHeight = sendResHeight;
    }

    /**
     * set recvResWidth.
     *
     * @param recvResWidth the recvResWidth
     */
    public void setRecvResWidth(int recvResWidth)
    {
        this.recvResWidth = recvResWidth;
    }

    /**
     * set recvResHeight.
     *
     * @param recvResHeight the recvResHeight
     */
    public void setRecvResHeight(int recvResHeight)
    {
        this.recvResHeight = recvResHeight;
    }
}
