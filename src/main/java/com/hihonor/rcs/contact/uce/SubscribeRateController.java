/*
 * Limits how many subscribes each instance lets through per polling window, and defers the excess
 * instead of dropping it. isLimited keeps a fixed window that starts at previousSubscribeTime and
 * lasts getPollingRatePeriod(). Once the counter exceeds getPollingRate() inside the window, it
 * posts a message timed for the window's end to the shared static handler and returns true,
 * telling the caller not to send now. The handler later calls sendIndividualSubscribe or
 * sendListSubscribe on the SubscribeManager carried in msg.obj. A static lock guards the counter
 * and window start of every instance.
 */
package com.hihonor.rcs.contact.uce;

import android.os.Handler;
import android.os.Message;

import com.hihonor.rcs.log.LogApi;

import java.util.ArrayList;
import java.util.List;

public class SubscribeRateController {

    private static final String TAG = "SubscribeLimitController";

    /**
     * Static and created only by the first instance. Its handleMessage uses the subscribeManager
     * carried in each message's obj, so every instance's messages go to its own manager.
     */
    private static Handler mHandler = null;

    private static final String PARAM_NUMBER = "number";
    private static final String SUBSCRIBE_POLL_TYPE = "getsubscribetype";

    /**
     * Message what codes; handleMessage ignores any other value.
     */
    private static final int Cmd_Individual_Subscribe = 1;
    private static final int Cmd_List_Subscribe = 2;

    private SubscribeManager subscribeManager;

    /**
     * Starts at 0, so on the first isLimited call elapsed equals the current epoch time in
     * milliseconds, which opens a new window for any smaller period.
     */
    private long previousSubscribeTime = 0;

    private int subscribeCounter = 0;

    private static final byte[] LOCK = new byte[0];

    public SubscribeRateController(SubscribeManager subscribeManager) {
        this.subscribeManager = subscribeManager;
        synchronized (LOCK) {
            if (mHandler == null) {
                // Handler() binds to the Looper of the thread running the first constructor, so
                // that thread must have a Looper, and all deferred subscribes run on it.
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg == null) {
                            LogApi.e(TAG, "SubscribeRateController msg is null");
                            return;
                        }
                        super.handleMessage(msg);
                        // Bundle.getByte returns 0 when the key is absent.
                        byte subscribeTypeByte = msg.getData().getByte(SUBSCRIBE_POLL_TYPE);
                        SubscribeManager manager = (SubscribeManager) msg.obj;
                        LogApi.d(TAG, "SubscribeRateController SubscribeTypebyte=" + subscribeTypeByte);
                        switch (msg.what) {
                            case Cmd_Individual_Subscribe:
                                String numc = msg.getData().getString(PARAM_NUMBER);
                                LogApi.d(TAG, "SubscribeRateController number=" + numc);
                                manager.sendIndividualSubscribe(
                                        numc, false, subscribeTypeByte);
                                break;
                            case Cmd_List_Subscribe:
                                ArrayList<String> myArrayList = msg.getData()
                                        .getStringArrayList(PARAM_NUMBER);
                                manager
                                        .sendListSubscribe(myArrayList, subscribeTypeByte);
                                break;
                        }
                    }
                };
            }
        }
    }

    /**
     * Opens a new window at the current time; the call that opens it leaves the counter at 0, so
     * up to getPollingRate() further calls pass in that window.
     */
    private void resetCounter() {
        previousSubscribeTime = System.currentTimeMillis();
        subscribeCounter = 0;
    }

    private synchronized void sendMessageDelayed(String number, List<String> rcsCode, long period,
            int subscribeType) {
        Message msg;

        // The narrowing cast keeps the low 8 bits, e.g. 300 becomes 44, and the handler passes on
        // this byte, not the original int.
        byte subscribeTypeByte = (byte) subscribeType;
        LogApi.d(TAG, "sendMessageDelayed  SubscribeType = " + subscribeType);

        // A non-null list takes precedence over number; it is copied into an ArrayList because
        // putStringArrayList takes only ArrayList, so later changes to the caller's list do not
        // reach the message.
        if (rcsCode != null) {
            ArrayList<String> numbers = new ArrayList<>(rcsCode.size());
            numbers.addAll(rcsCode);
            msg = mHandler.obtainMessage(Cmd_List_Subscribe);
            msg.getData().putStringArrayList(PARAM_NUMBER, numbers);
            msg.getData().putByte(SUBSCRIBE_POLL_TYPE, subscribeTypeByte);
        } else {
            msg = mHandler.obtainMessage(Cmd_Individual_Subscribe);
            msg.getData().putString(PARAM_NUMBER, number);
            msg.getData().putByte(SUBSCRIBE_POLL_TYPE, subscribeTypeByte);
        }
        msg.obj = subscribeManager;
        mHandler.sendMessageDelayed(msg, period);
    }

    public boolean isLimited(String number, List<String> numberList, int subscribeType) {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            long elapsed = now - previousSubscribeTime;
            long pollingRatePeriod = subscribeManager.getPollingRatePeriod();

            LogApi.d(TAG, "isLimited  SubscribeType = " + subscribeType);
            if (elapsed > pollingRatePeriod) {
                // if over the period, reset time and subscribe counter
                LogApi.d(TAG, "subscribe has exceed the period, reset counter and send");
                resetCounter();

                return false;
            } else {
                // do not over the period
                if (++subscribeCounter > subscribeManager.getPollingRate()) {
                    long delay = pollingRatePeriod - elapsed;
                    LogApi.d(TAG, "subscribe counter has reached limit rate, send delayMillis= " + delay);

                    sendMessageDelayed(number, numberList, delay, subscribeType);

                    return true;
                }
                LogApi.d(TAG, "subscribe counter does not reached limit rate, send");

                return false;
            }
        }
    }
}
