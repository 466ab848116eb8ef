/*
 * Stand-in for the callback binder that CaasMsgServiceWrapper.registerCallback hands to the vendor's CaaS messaging
 * service (com.hihonor.hnvoipservice). The service's callback calls are unknown and nothing here makes or answers
 * them, so it is a plain Binder that stands for itself.
 */
package com.hihonor.caas.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class CaasMsgCallbackStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
