/*
 * Exposes two read-only string queries over Binder, one per transaction code. Stub.asInterface
 * gives clients either the in-process service object or a Proxy around a remote binder. Each Proxy
 * method sends only the interface token and reads back one string. On the serving side,
 * Stub.onTransact checks the token, calls the implementation, and writes a no-exception header and
 * then the string; the Proxy reads them in that order. If the remote returns false from transact,
 * a once-settable static default implementation answers instead. Default returns null for both
 * queries.
 */
package com.hihonor.rcs.commonInterface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IfRcsUtilsService
  extends IInterface
{
  public abstract String getSDKBuildTime()
    throws RemoteException;
  
  public abstract String getSDKVersion()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IfRcsUtilsService
  {
    private static final String DESCRIPTOR = "com.hihonor.rcs.commonInterface.IfRcsUtilsService";
    /**
     * Each number must match on both sides, for example 1 in Proxy.getSDKBuildTime and in
     * onTransact. Renumbering only one side would route calls to the other method or to Binder's
     * fallback.
     */
    public static final int TRANSACTION_getSDKBuildTime = 1;
    public static final int TRANSACTION_getSDKVersion = 2;
    
    public Stub()
    {
      attachInterface(this, "com.hihonor.rcs.commonInterface.IfRcsUtilsService");
    }
    
    /**
     * A null binder yields null. A same-process service registered by the Stub constructor is
     * returned directly. Anything else gets a fresh Proxy.
     */
    public static IfRcsUtilsService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.hihonor.rcs.commonInterface.IfRcsUtilsService");
      if ((iin != null) && ((iin instanceof IfRcsUtilsService))) {
        return (IfRcsUtilsService)iin;
      }
      return new Proxy(binder);
    }
    
    public static IfRcsUtilsService getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * The first non-null implementation wins for the life of the process, and any call after that
     * throws. A null argument returns false and changes nothing.
     */
    public static boolean setDefaultImpl(IfRcsUtilsService impl)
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
    
    /**
     * A code other than 1, 2 or the interface-descriptor query goes to Binder's own handling. That
     * handling can report the call as unhandled, which lets the caller's Proxy fall back to its
     * default.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != 1)
      {
        if (code != 2)
        {
          // 1598968902 is INTERFACE_TRANSACTION
          if (code != 1598968902) {
            return super.onTransact(code, data, reply, flags);
          }
          reply.writeString("com.hihonor.rcs.commonInterface.IfRcsUtilsService");
          return true;
        }
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfRcsUtilsService");
        String sdkVersion = getSDKVersion();
        // The exception header must come before the string, because Proxy calls readException
        // before readString and would otherwise misread the reply.
        reply.writeNoException();
        reply.writeString(sdkVersion);
        return true;
      }
      data.enforceInterface("com.hihonor.rcs.commonInterface.IfRcsUtilsService");
      String sdkBuildTime = getSDKBuildTime();
      reply.writeNoException();
      reply.writeString(sdkBuildTime);
      return true;
    }
    
    public static class Proxy
      implements IfRcsUtilsService
    {
      /**
       * Static, so one value is shared by every Proxy of this interface and is what
       * Stub.getDefaultImpl returns.
       */
      public static IfRcsUtilsService sDefaultImpl;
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
        return "com.hihonor.rcs.commonInterface.IfRcsUtilsService";
      }
      
      public String getSDKBuildTime()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfRcsUtilsService");
          // Flags 0 makes this a two-way call that waits for the reply. A false return, meaning
          // the code was not handled, switches to the default implementation if one exists.
          if ((!this.mRemote.transact(1, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            String sdkBuildTime = Stub.getDefaultImpl().getSDKBuildTime();
            return sdkBuildTime;
          }
          // readException throws if the service wrote an exception instead of the no-exception
          // header. Otherwise it consumes that header, so readString lands on the result.
          reply.readException();
          String sdkBuildTime = reply.readString();
          return sdkBuildTime;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getSDKVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfRcsUtilsService");
          // Code 2 selects the version query in Stub.onTransact. The rest of the exchange is the
          // same as getSDKBuildTime.
          if ((!this.mRemote.transact(2, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            String sdkVersion = Stub.getDefaultImpl().getSDKVersion();
            return sdkVersion;
          }
          reply.readException();
          String sdkVersion = reply.readString();
          return sdkVersion;
        }
        finally
        {
          // Both parcels are recycled whichever return or exception ends the try block.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Returns null for both queries and has no backing binder.
   */
  class Default
    implements IfRcsUtilsService
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public String getSDKBuildTime()
      throws RemoteException
    {
      return null;
    }
    
    public String getSDKVersion()
      throws RemoteException
    {
      return null;
    }
  }
}
