package com.hihonor.sci;

/**
 * Registration of notification receivers with the SCI library. The names are the NTY_ constants
 * of CrsNty; the library calls INotifyReceiver.onReceive with the handle of a SciXBuffer that
 * holds the notification's parameters.
 */
public class CsfNty {
    public static native int registerReceiverNative(INotifyReceiver receiver, String ntyName);
}
