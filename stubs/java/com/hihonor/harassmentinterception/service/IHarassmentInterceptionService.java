// Stand-in for the AIDL interface of the phone's harassment-interception (block list) service, another
// app's binder that the system registers under
// "com.hihonor.harassmentinterception.service.HarassmentInterceptionService"; written in the AIDL form of
// com.hihonor.rcs.commonInterface.IfUIBindService (interface, Stub, Proxy), with the two calls this app makes.
package com.hihonor.harassmentinterception.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHarassmentInterceptionService extends IInterface {
    /** Block type of the number in "CHECK_PHONENUMBER" (3 black list, 1 white list, else not listed). */
    int checkPhoneNumberFromBlockItem(Bundle bundle, int matchType) throws RemoteException;

    /** 1 when the message of the Intent in "HANDLE_IM_INTENT" is blocked, else 0. */
    int handleSmsDeliverAction(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IHarassmentInterceptionService {
        private static final String DESCRIPTOR = "com.hihonor.harassmentinterception.service.IHarassmentInterceptionService";

        static final int TRANSACTION_checkPhoneNumberFromBlockItem = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_handleSmsDeliverAction = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHarassmentInterceptionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHarassmentInterceptionService) {
                return (IHarassmentInterceptionService) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkPhoneNumberFromBlockItem: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int result = checkPhoneNumberFromBlockItem(bundle, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_handleSmsDeliverAction: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int result = handleSmsDeliverAction(bundle);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IHarassmentInterceptionService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int checkPhoneNumberFromBlockItem(Bundle bundle, int matchType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(data, bundle);
                    data.writeInt(matchType);
                    mRemote.transact(TRANSACTION_checkPhoneNumberFromBlockItem, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int handleSmsDeliverAction(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(data, bundle);
                    mRemote.transact(TRANSACTION_handleSmsDeliverAction, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static void writeBundle(Parcel data, Bundle bundle) {
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }
        }
    }
}
