package app.ipcall;

import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.rcs.commonInterface.ElroDex;

import elrodex.ElroDexImpl;

/**
 * The binder of the IP call clients (bind action com.hihonor.ipcall.IfIPCallplus): the ElroDex
 * interface of the main binder, except that its command entry (postCmd) takes the IP call codes
 * of CallCommandHandler (501-552). Callbacks, events and the other entries are the main binder's.
 */
public class IpCallBinder extends Binder {

    private final ElroDexImpl elroDex;

    public IpCallBinder(ElroDexImpl elroDex, Context context) {
        this.elroDex = elroDex;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != ElroDex.Stub.TRANSACTION_postCmd) {
            return elroDex.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(elroDex.getInterfaceDescriptor());
        int what = data.readInt();
        elroDex.postCallCmd(what, ElroDex.Stub.readBundle(data));
        reply.writeNoException();
        return true;
    }
}
