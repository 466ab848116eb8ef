/*
 * Defines the Binder contract for a UI client to drive a service: read configuration values,
 * string settings and boolean flags; set a config value; log in or out; and open a PS connection.
 * Stub.asInterface hands out either the in-process implementation or a Proxy around a remote
 * binder. Each Proxy method writes the interface token and its arguments, then transacts a fixed
 * code. Stub.onTransact dispatches on that code, reads the arguments back in the same order, calls
 * the implementation, and writes a no-exception header followed by any result. A static default,
 * settable once, serves Proxy calls that the remote reports as unhandled.
 */
package com.hihonor.rcs.commonInterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IfUIBindService
  extends IInterface
{
  public abstract boolean getBoolBehavior(String key, boolean value)
    throws RemoteException;
  
  public abstract boolean getConfigurationAndRegisterSuccess()
    throws RemoteException;
  
  public abstract String getDMConfigUsedForUI(int index)
    throws RemoteException;
  
  public abstract String getMsisdnFromDm()
    throws RemoteException;
  
  public abstract void loginWithTypeAndArgs(Bundle args, int type)
    throws RemoteException;
  
  public abstract void logout(boolean flag)
    throws RemoteException;
  
  public abstract void openPsConnect(boolean flag)
    throws RemoteException;
  
  public abstract void setBoolBehavior(String key, boolean value)
    throws RemoteException;
  
  public abstract int setConfig(int type, int index, String value)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IfUIBindService
  {
    private static final String DESCRIPTOR = "com.hihonor.rcs.commonInterface.IfUIBindService";
    /**
     * The codes do not follow declaration order. Each Proxy method and its onTransact case must
     * use the same number, for example 3 for setConfig on both sides, or calls land on the wrong
     * method.
     */
    public static final int TRANSACTION_getBoolBehavior = 6;
    public static final int TRANSACTION_getConfigurationAndRegisterSuccess = 8;
    public static final int TRANSACTION_getDMConfigUsedForUI = 4;
    public static final int TRANSACTION_getMsisdnFromDm = 1;
    public static final int TRANSACTION_loginWithTypeAndArgs = 2;
    public static final int TRANSACTION_logout = 7;
    public static final int TRANSACTION_openPsConnect = 9;
    public static final int TRANSACTION_setBoolBehavior = 5;
    public static final int TRANSACTION_setConfig = 3;
    
    public Stub()
    {
      attachInterface(this, "com.hihonor.rcs.commonInterface.IfUIBindService");
    }
    
    /**
     * Null in gives null out. A same-process implementation registered by the Stub constructor is
     * returned as is. Any other binder gets a new Proxy.
     */
    public static IfUIBindService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
      if ((iin != null) && ((iin instanceof IfUIBindService))) {
        return (IfUIBindService)iin;
      }
      return new Proxy(binder);
    }
    
    public static IfUIBindService getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    /**
     * The first non-null implementation stays installed and any later call throws. Passing null
     * returns false and leaves the slot free.
     */
    public static boolean setDefaultImpl(IfUIBindService impl)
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
     * Every handled case checks the interface token before reading anything. It then reads
     * arguments in exactly the order the matching Proxy method wrote them, and writes the
     * no-exception header before any result so Proxy's readException/read sequence lines up.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION
      case 1598968902: 
        reply.writeString("com.hihonor.rcs.commonInterface.IfUIBindService");
        return true;
      case 9: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        boolean flag;
        // Booleans travel as ints. Proxy writes 1 or 0, and any non-zero value is read here as
        // true.
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        openPsConnect(flag);
        reply.writeNoException();
        return true;
      case 8: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        boolean success = getConfigurationAndRegisterSuccess();
        reply.writeNoException();
        // The result is sent as 1 for true and 0 for false; Proxy treats any non-zero reply as
        // true.
        reply.writeInt(success ? 1 : 0);
        return true;
      case 7: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        logout(flag);
        reply.writeNoException();
        return true;
      case 6: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        // The key is read before the boolean, matching getBoolBehavior in Proxy, which writes key
        // and then value.
        String key = data.readString();
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        // flag is reused to hold the implementation's answer. The incoming value is only passed
        // through; how it affects the result is up to the implementation.
        flag = getBoolBehavior(key, flag);
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 5: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        key = data.readString();
        if (data.readInt() != 0) {
          flag = true;
        } else {
          flag = false;
        }
        setBoolBehavior(key, flag);
        reply.writeNoException();
        return true;
      case 4: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        String config = getDMConfigUsedForUI(data.readInt());
        reply.writeNoException();
        reply.writeString(config);
        return true;
      case 3: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        // Java evaluates arguments left to right, so the reads take type, index, then value,
        // matching setConfig's write order in Proxy. Reusing code for the result is harmless
        // because dispatch has already happened.
        code = setConfig(data.readInt(), data.readInt(), data.readString());
        reply.writeNoException();
        reply.writeInt(code);
        return true;
      case 2: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        Bundle args;
        // The bundle's presence flag and contents come before type because Proxy writes type after
        // the bundle. A zero flag stands for a null Bundle.
        if (data.readInt() != 0) {
          args = Bundle.CREATOR.createFromParcel(data);
        } else {
          args = null;
        }
        loginWithTypeAndArgs(args, data.readInt());
        reply.writeNoException();
        return true;
      case 1: 
        data.enforceInterface("com.hihonor.rcs.commonInterface.IfUIBindService");
        String msisdn = getMsisdnFromDm();
        reply.writeNoException();
        reply.writeString(msisdn);
        return true;
      }
    }
    
    public static class Proxy
      implements IfUIBindService
    {
      /**
       * Static and public, so it is shared by every Proxy of this interface and read through
       * Stub.getDefaultImpl.
       */
      public static IfUIBindService sDefaultImpl;
      private IBinder mRemote;
      
      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public boolean getBoolBehavior(String key, boolean value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          data.writeString(key);
          data.writeInt(value ? 1 : 0);
          // Flags 0 makes this call wait for the reply. Only a false return from transact, meaning
          // code 6 was unhandled, together with an installed default sends the call to the default
          // with the same key and value.
          if ((!this.mRemote.transact(6, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            // value is overwritten with the result, so the caller's original argument no longer
            // appears after this point.
            value = getDefaultImpl().getBoolBehavior(key, value);
            return value;
          }
          reply.readException();
          // Decodes the int written by onTransact case 6: 0 gives false and any other value gives
          // true.
          int result = reply.readInt();
          if (result != 0) {
            value = true;
          } else {
            value = false;
          }
          return value;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getConfigurationAndRegisterSuccess()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          // Code 8 carries no arguments beyond the interface token.
          if ((!this.mRemote.transact(8, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            boolean defaultResult = getDefaultImpl().getConfigurationAndRegisterSuccess();
            return defaultResult;
          }
          reply.readException();
          int result = reply.readInt();
          // success starts false and becomes true only for a non-zero reply int.
          boolean success = false;
          if (result != 0) {
            success = true;
          }
          return success;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getDMConfigUsedForUI(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          // The index is the only argument; onTransact case 4 reads it inline as the parameter of
          // getDMConfigUsedForUI.
          data.writeInt(index);
          if ((!this.mRemote.transact(4, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            String config = getDefaultImpl().getDMConfigUsedForUI(index);
            return config;
          }
          reply.readException();
          String config = reply.readString();
          return config;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.hihonor.rcs.commonInterface.IfUIBindService";
      }
      
      public String getMsisdnFromDm()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          if ((!this.mRemote.transact(1, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            String msisdn = getDefaultImpl().getMsisdnFromDm();
            return msisdn;
          }
          reply.readException();
          String msisdn = reply.readString();
          return msisdn;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void loginWithTypeAndArgs(Bundle args, int type)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          // Writes 1 and then the Bundle, or just 0 for null. Case 2 of onTransact reads this flag
          // to decide whether to unparcel a Bundle.
          if (args != null)
          {
            data.writeInt(1);
            args.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // type must come after the bundle data, because the serving side reads it only after the
          // Bundle.
          data.writeInt(type);
          if ((!this.mRemote.transact(2, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            getDefaultImpl().loginWithTypeAndArgs(args, type);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void logout(boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          // onTransact case 7 decodes any non-zero int back to true.
          data.writeInt(flag ? 1 : 0);
          if ((!this.mRemote.transact(7, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            getDefaultImpl().logout(flag);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void openPsConnect(boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          data.writeInt(flag ? 1 : 0);
          // Same encoding as logout, sent under code 9.
          if ((!this.mRemote.transact(9, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            getDefaultImpl().openPsConnect(flag);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setBoolBehavior(String key, boolean value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          // Key first and then value as an int, the order onTransact case 5 expects.
          data.writeString(key);
          data.writeInt(value ? 1 : 0);
          if ((!this.mRemote.transact(5, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            getDefaultImpl().setBoolBehavior(key, value);
            return;
          }
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int setConfig(int type, int index, String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.hihonor.rcs.commonInterface.IfUIBindService");
          data.writeInt(type);
          data.writeInt(index);
          data.writeString(value);
          if ((!this.mRemote.transact(3, data, reply, 0)) && (Stub.getDefaultImpl() != null))
          {
            // type is reused as the holder for the int result, both from the default and from the
            // reply below.
            type = getDefaultImpl().setConfig(type, index, value);
            return type;
          }
          reply.readException();
          // The int read here is whatever setConfig returned on the serving side, written after
          // the no-exception header in case 3.
          type = reply.readInt();
          return type;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool on every path, including a
          // RemoteException from transact or readException.
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Does nothing for the void methods and returns false, null or 0 otherwise. asBinder returns
   * null, so no Binder backs it.
   */
  class Default
    implements IfUIBindService
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public boolean getBoolBehavior(String key, boolean value)
      throws RemoteException
    {
      // Always false, whatever key or value is passed.
      return false;
    }
    
    public boolean getConfigurationAndRegisterSuccess()
      throws RemoteException
    {
      return false;
    }
    
    public String getDMConfigUsedForUI(int index)
      throws RemoteException
    {
      return null;
    }
    
    public String getMsisdnFromDm()
      throws RemoteException
    {
      return null;
    }
    
    public void loginWithTypeAndArgs(Bundle args, int type)
      throws RemoteException
    {}
    
    public void logout(boolean flag)
      throws RemoteException
    {}
    
    public void openPsConnect(boolean flag)
      throws RemoteException
    {}
    
    public void setBoolBehavior(String key, boolean value)
      throws RemoteException
    {}
    
    public int setConfig(int type, int index, String value)
      throws RemoteException
    {
      // Always 0 for any type, index and value.
      return 0;
    }
  }
}
