package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SCI library's notification registry (CsfNty): receivers by notification
 * name; a notification is a SciXBuffer handed to each receiver's onReceive on the library's thread,
 * then freed.
 */
@DoNotInstrument
@Implements(value = CsfNty.class, isInAndroidSdk = false)
public class ShadowCsfNty {
    static final class State {
        final Map<String, List<INotifyReceiver>> receivers = new HashMap<>();
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    @Implementation
    protected static int registerReceiverNative(INotifyReceiver receiver, String ntyName) {
        SciStandIn.record("CsfNty.registerReceiverNative", receiver, ntyName);
        if (receiver == null || ntyName == null) {
            return 1;
        }
        State st = st();
        synchronized (st) {
            List<INotifyReceiver> list = st.receivers.get(ntyName);
            if (list == null) {
                list = new ArrayList<>();
                st.receivers.put(ntyName, list);
            }
            if (!list.contains(receiver)) {
                list.add(receiver);
            }
        }
        return 0;
    }

    /**
     * Sends the notification with the given fields (key, value, key, value...) to its receivers,
     * on the library's thread (at once when already there, else after the events before it).
     */
    static void notify(String ntyName, Object... fields) {
        if (SciStandIn.onWorker()) {
            deliver(ntyName, fields);
        } else {
            SciStandIn.post(() -> deliver(ntyName, fields));
        }
    }

    private static void deliver(String ntyName, Object[] fields) {
        List<INotifyReceiver> targets;
        State st = st();
        synchronized (st) {
            List<INotifyReceiver> list = st.receivers.get(ntyName);
            targets = list == null ? new ArrayList<INotifyReceiver>() : new ArrayList<>(list);
        }
        long handle = ShadowSciXBuffer.create(fields);
        try {
            for (INotifyReceiver receiver : targets) {
                receiver.onReceive(handle);
            }
        } finally {
            ShadowSciXBuffer.delete(handle);
        }
    }
}
