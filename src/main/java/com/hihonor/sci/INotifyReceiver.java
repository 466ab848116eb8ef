package com.hihonor.sci;

/**
 * Service receiver interface, it's being called while you register some receiver
 */
public interface INotifyReceiver {

    /**
     * Service invoke this method while you registered into MachinePlatForm,
     * details data information you could analyze the private param
     * 
     * @param dwParam details data information you could analyze the private param
     */
    public void onReceive(long dwParam);
}
