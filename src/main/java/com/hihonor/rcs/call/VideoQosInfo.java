package com.hihonor.rcs.call;

/**
 * Plain holder of video quality statistics for a call, filled by CallSession from the native
 * SciCallVideoQosInfo: AudioQosInfo's statistics plus frame rates and resolutions; it converts
 * nothing, and unset numbers stay 0.
 */
public class VideoQosInfo extends AudioQosInfo
{
    private int recvFramRate;

    private int sendFramRate;

    private int sendResWidth;

    private int sendResHeight;

    private int recvResWidth;

    private int recvResHeight;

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
