/*
 * Defines a callback that carries an integer event and an optional Bundle across Binder. A caller
 * with an IBinder gets an ElroDexCb from Stub.asInterface. In the same process that is the local
 * object; otherwise it is a Proxy. Proxy.handleEvent packs the arguments into a Parcel and
 * transacts code 1. The receiving Stub.onTransact unpacks them in the same order and calls the
 * implementer's handleEvent. A static default implementation, settable once, takes the call when
 * the remote side reports the transaction unhandled.
 */
package com.hihonor.rcs.commonInterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ElroDexCb
  extends IInterface
{
  public abstract void handleEvent(int event, Bundle bundle)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ElroDexCb
  {
    private static final String DESCRIPTOR = "com.hihonor.rcs.commonInterface.ElroDexCb";
    public static final int TRANSACTION_handleEvent = 1;
    
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface
      // return it directly to same-process callers, so no parceling happens.
      attachInterface(this, "com.hihonor.rcs.commonInterface.ElroDexCb");
    }
    
    /**
     * A null binder gives null. A local ElroDexCb is returned as is. Any other binder, such as one
     * from another process, is wrapped in a new Proxy on each call.
     */
    public static ElroDexCb asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.hihonor.rcs.commonInterface.ElroDexCb");
      if ((iin != null) && ((iin instanceof ElroDexCb))) {
        return (ElroDexCb)iin;
      }
      return new Proxy(binder);
    }
    
    public static ElroDexCb getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Once a default is stored, any further call throws, whatever its argument. Passing null
     * returns false and leaves the slot empty, so a later call can still install one.
     */
    public static boolean setDefaultImpl(ElroDexCb impl)
    {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null)
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != 1)
      {
        // 1598968902 is INTERFACE_TRANSACTION
        if (code != 1598968902) {
          return super.onTransact(code, data, reply, flags);
        }
        reply.writeString("com.hihonor.rcs.commonInterface.ElroDexCb");
        return true;
      }
      // Rejects a parcel whose header token, written by Proxy via writeInterfaceToken, names
      // another interface. The reads below must follow Proxy's write order: event, then presence
      // flag, then Bundle.
      data.enforceInterface("com.hihonor.rcs.commonInterface.ElroDexCb");
      int event = data.readInt();
      Bundle bundle;
      // A zero flag is how Proxy encodes a null bundle; any non-zero value means a Bundle follows
      // in the parcel.
      if (data.readInt() != 0) {
        bundle = Bundle.CREATOR.createFromParcel(data);
      } else {
        bundle = null;
      }
      handleEvent(event, bundle);
      reply.writeNoException();
      return true;
    }
    
    public static class Proxy
      implements ElroDexCb
    {
      public static ElroDexCb sDefaultImpl;
      private IBinder mRemote;
      
      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.hihonor.rcs.commonInterface.ElroDexCb";
      }
      
      public void handleEvent(int event, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.ElroDexCb");
          data.writeInt(event);
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // transact returning false means the remote did not handle code 1. Only then, and only
          // with a default installed, is the call replayed locally with the original arguments.
          if ((!this.mRemote.transact(1, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            Stub.getDefaultImpl().handleEvent(event, bundle);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool on every path, including when
          // transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  class Default
    implements ElroDexCb
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void handleEvent(int event, Bundle bundle) throws RemoteException {}
  }
}
