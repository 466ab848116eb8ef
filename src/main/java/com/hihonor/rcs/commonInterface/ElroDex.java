package com.hihonor.rcs.commonInterface;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.rcs.commonInterface.metadata.Capabilities;
import com.hihonor.rcs.commonInterface.metadata.PeerInformation;

import java.util.List;

/**
 * Main client service of RcsService (bound with any action the other binders do not take). A
 * client registers an ElroDexCb and gets every event back through handleEvent; it sends commands
 * as a code plus a Bundle (postCmd for chat, file, capability, post-call and IP call codes,
 * postCallCmd2 for pre-call codes, postShareSketchCmd for shared sketch codes) and asks the few
 * synchronous queries below.
 */
public interface ElroDex
  extends IInterface
{
  public abstract void registerCallback(ElroDexCb cb)
    throws RemoteException;

  public abstract void unregisterCallback(ElroDexCb cb)
    throws RemoteException;

  public abstract void postCmd(int what, Bundle data)
    throws RemoteException;

  public abstract void postCallCmd2(int what, Bundle data)
    throws RemoteException;

  public abstract void postShareSketchCmd(int what, Bundle data)
    throws RemoteException;

  public abstract Capabilities requestContactCapabilities2(String number)
    throws RemoteException;

  public abstract String getChatbotUrls()
    throws RemoteException;

  public abstract String createGroup(String subject, List<PeerInformation> members)
    throws RemoteException;

  public abstract String[] createMassByMemberList2(List<String> members)
    throws RemoteException;

  public abstract String getGroupName(String groupId)
    throws RemoteException;

  public abstract int getGroupMemberCount(String groupId)
    throws RemoteException;

  public abstract String getGroupOwner(String groupId)
    throws RemoteException;

  public abstract String getGbaAuthResult(String number, String apnName, String fqdn)
    throws RemoteException;

  public static abstract class Stub
    extends Binder
    implements ElroDex
  {
    private static final String DESCRIPTOR = "com.hihonor.rcs.commonInterface.ElroDex";
    public static final int TRANSACTION_registerCallback = 1;
    public static final int TRANSACTION_unregisterCallback = 2;
    public static final int TRANSACTION_postCmd = 3;
    public static final int TRANSACTION_postCallCmd2 = 4;
    public static final int TRANSACTION_postShareSketchCmd = 5;
    public static final int TRANSACTION_requestContactCapabilities2 = 6;
    public static final int TRANSACTION_getChatbotUrls = 7;
    public static final int TRANSACTION_createGroup = 8;
    public static final int TRANSACTION_createMassByMemberList2 = 9;
    public static final int TRANSACTION_getGroupName = 10;
    public static final int TRANSACTION_getGroupMemberCount = 11;
    public static final int TRANSACTION_getGroupOwner = 12;
    public static final int TRANSACTION_getGbaAuthResult = 13;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static ElroDex asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof ElroDex))) {
        return (ElroDex)iin;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public static Bundle readBundle(Parcel data)
    {
      // Presence flag first: 0 means null, nonzero means a Bundle follows.
      return (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION
      case 1598968902:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1:
        data.enforceInterface(DESCRIPTOR);
        registerCallback(ElroDexCb.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface(DESCRIPTOR);
        unregisterCallback(ElroDexCb.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3:
        data.enforceInterface(DESCRIPTOR);
        // The code comes before the Bundle on the wire, as Proxy writes them.
        int what = data.readInt();
        postCmd(what, readBundle(data));
        reply.writeNoException();
        return true;
      case 4:
        data.enforceInterface(DESCRIPTOR);
        what = data.readInt();
        postCallCmd2(what, readBundle(data));
        reply.writeNoException();
        return true;
      case 5:
        data.enforceInterface(DESCRIPTOR);
        what = data.readInt();
        postShareSketchCmd(what, readBundle(data));
        reply.writeNoException();
        return true;
      case 6:
        data.enforceInterface(DESCRIPTOR);
        Capabilities caps = requestContactCapabilities2(data.readString());
        reply.writeNoException();
        if (caps != null) {
          reply.writeInt(1);
          caps.writeToParcel(reply, 1);
        } else {
          reply.writeInt(0);
        }
        return true;
      case 7:
        data.enforceInterface(DESCRIPTOR);
        String urls = getChatbotUrls();
        reply.writeNoException();
        reply.writeString(urls);
        return true;
      case 8:
        data.enforceInterface(DESCRIPTOR);
        String subject = data.readString();
        String groupId = createGroup(subject, data.createTypedArrayList(PeerInformation.CREATOR));
        reply.writeNoException();
        reply.writeString(groupId);
        return true;
      case 9:
        data.enforceInterface(DESCRIPTOR);
        String[] mass = createMassByMemberList2(data.createStringArrayList());
        reply.writeNoException();
        reply.writeStringArray(mass);
        return true;
      case 10:
        data.enforceInterface(DESCRIPTOR);
        String name = getGroupName(data.readString());
        reply.writeNoException();
        reply.writeString(name);
        return true;
      case 11:
        data.enforceInterface(DESCRIPTOR);
        int count = getGroupMemberCount(data.readString());
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      case 12:
        data.enforceInterface(DESCRIPTOR);
        String owner = getGroupOwner(data.readString());
        reply.writeNoException();
        reply.writeString(owner);
        return true;
      case 13:
        data.enforceInterface(DESCRIPTOR);
        // Java evaluates arguments left to right: number, APN name, FQDN, as Proxy wrote them.
        String auth = getGbaAuthResult(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(auth);
        return true;
      }
    }

    public static class Proxy
      implements ElroDex
    {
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
        return DESCRIPTOR;
      }

      private Parcel call(int code, Parcel data, Parcel reply)
        throws RemoteException
      {
        this.mRemote.transact(code, data, reply, 0);
        reply.readException();
        return reply;
      }

      private static void writeCommand(Parcel data, int what, Bundle bundle)
      {
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(what);
        if (bundle != null)
        {
          data.writeInt(1);
          bundle.writeToParcel(data, 0);
        }
        else
        {
          data.writeInt(0);
        }
      }

      private void callback(int code, ElroDexCb cb)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
          call(code, data, reply);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      private void command(int code, int what, Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          writeCommand(data, what, bundle);
          call(code, data, reply);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      private String stringQuery(int code, String... args)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          for (String arg : args) {
            data.writeString(arg);
          }
          return call(code, data, reply).readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void registerCallback(ElroDexCb cb)
        throws RemoteException
      {
        callback(1, cb);
      }

      public void unregisterCallback(ElroDexCb cb)
        throws RemoteException
      {
        callback(2, cb);
      }

      public void postCmd(int what, Bundle bundle)
        throws RemoteException
      {
        command(3, what, bundle);
      }

      public void postCallCmd2(int what, Bundle bundle)
        throws RemoteException
      {
        command(4, what, bundle);
      }

      public void postShareSketchCmd(int what, Bundle bundle)
        throws RemoteException
      {
        command(5, what, bundle);
      }

      public Capabilities requestContactCapabilities2(String number)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(number);
          call(6, data, reply);
          return (reply.readInt() != 0) ? Capabilities.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getChatbotUrls()
        throws RemoteException
      {
        return stringQuery(7);
      }

      public String createGroup(String subject, List<PeerInformation> members)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(subject);
          data.writeTypedList(members);
          return call(8, data, reply).readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String[] createMassByMemberList2(List<String> members)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStringList(members);
          return call(9, data, reply).createStringArray();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getGroupName(String groupId)
        throws RemoteException
      {
        return stringQuery(10, groupId);
      }

      public int getGroupMemberCount(String groupId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(groupId);
          return call(11, data, reply).readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getGroupOwner(String groupId)
        throws RemoteException
      {
        return stringQuery(12, groupId);
      }

      public String getGbaAuthResult(String number, String apnName, String fqdn)
        throws RemoteException
      {
        return stringQuery(13, number, apnName, fqdn);
      }
    }
  }
}
