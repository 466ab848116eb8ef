package com.hihonor.rcs.call;

/**
 * Plain holder of audio quality statistics for a call. The class validates and converts nothing,
 * so units of delay, jitter, bit rates and loss ratios are whatever the setter received. An unset
 * codec stays null and unset numbers stay 0.
 */
public class AudioQosInfo
{
    private String codec;

    private int delay;

    private int jitter;

    private int lostRatio;

    private int recvBitRate;

    private int sendBitRate;

    private int sendLostRatio;

    /**
     * get codec.
     *
     * @return the codec
     */
    public String getCodec()
    {
        return codec;
    }

    /**
     * get delay.
     *
     * @return the delay
     */
    public int getDelay()
    {
        return delay;
    }

    /**
     * get jitter.
     *
     * @return the jitter
     */
    public int getJitter()
    {
        return jitter;
    }

    /**
     * get lostRatio.
     *
     * @return the lostRatio
     */
    public int getLostRatio()
    {
        return lostRatio;
    }

    /**
     * get recvBitRate.
     *
     * @return the recvBitRate
     */
    public int getRecvBitRate()
    {
        return recvBitRate;
    }

    /**
     * get sendBitRate.
     *
     * @return the sendBitRate
     */
    public int getSendBitRate()
    {
        return sendBitRate;
    }

    /**
     * get sendLostRatio.
     *
     * @return the sendLostRatio
     */
    public int getSendLostRatio()
    {
        return sendLostRatio;
    }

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
     * set sendLostRatio.
     *
     * @param sendLostRatio the sendLostRatio
     */
    public void setSendLostRatio(int sendLostRatio)
    {
        this.sendLostRatio = sendLostRatio;
    }

}
