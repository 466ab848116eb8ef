/*
 * Binder contract between RcsService and its clients: the Proxy runs in the client and writes an
 * interface token plus the arguments of each call in a fixed order, and Stub.onTransact in the
 * service reads them back in that same order, calls the implementation and writes the answer after
 * writeNoException. Each method owns a fixed transaction code from 1 to 38; the Proxy and
 * onTransact must agree on the code, the argument order and the reply layout, so changing a method
 * means changing both sides together. A nullable Bundle or Capabilities travels behind an int
 * presence flag, and booleans travel as ints 0 or 1.
 */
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
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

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

  public abstract void acceptImSession(String strRemote)
    throws RemoteException;

  public abstract String createGroupByNumList(String groupSubject, List<String> contacts)
    throws RemoteException;

  public abstract Map getCapabilityMapForNumbers(List<String> numberList)
    throws RemoteException;

  public abstract String getChatbotDirectoryUrl()
    throws RemoteException;

  public abstract String getChatbotInfoUrl()
    throws RemoteException;

  public abstract int getFtMaxOneToManyRecipients()
    throws RemoteException;

  public abstract String getIdentityInEnrichedSearch()
    throws RemoteException;

  public abstract int getMaxOneToManyRecipients()
    throws RemoteException;

  public abstract String getMaxSizeConfig(int configNum)
    throws RemoteException;

  public abstract String getNicknameByHash(String msisdn, String mode)
    throws RemoteException;

  public abstract String getSelfMsisdn()
    throws RemoteException;

  public abstract String getSelfNumberWithoutCountryCode()
    throws RemoteException;

  public abstract void insertGroupLeftNotification(String groupName)
    throws RemoteException;

  public abstract boolean isDirectTriggerCfs()
    throws RemoteException;

  public abstract boolean isImAvailable(String dstNum, boolean isForMegatext)
    throws RemoteException;

  public abstract boolean isMmsForFtHttp()
    throws RemoteException;

  public abstract boolean isRcsProvisioned()
    throws RemoteException;

  public abstract boolean isRcsReachable(String phoneNum)
    throws RemoteException;

  public abstract boolean isSeamlessExtraSwitchDisabled()
    throws RemoteException;

  public abstract boolean isSeamlessSwitchDisabled()
    throws RemoteException;

  public abstract void reGetGroupListForFstLogin()
    throws RemoteException;

  public abstract int retryFileTransfer(long requestId, String groupId)
    throws RemoteException;

  public abstract int saveNickname(String strPartyName)
    throws RemoteException;

  public abstract void sendGroupTextWithLocalId(String groupId, String text, long oldRequestId, List<String> numberList)
    throws RemoteException;

  public abstract void updateGroupTopic(String groupId, String topic)
    throws RemoteException;

  /**
   * The service extends Stub and implements the interface methods; onTransact turns each incoming
   * parcel into one of those calls on the binder thread that received it.
   */
  public static abstract class Stub
    extends Binder
    implements ElroDex
  {
    /**
     * Written first by the Proxy and checked by enforceInterface on every call, so both sides must
     * use exactly this string or every transaction fails.
     */
    private static final String DESCRIPTOR = "com.hihonor.rcs.commonInterface.ElroDex";
    /**
     * onTransact and the Proxy use numeric literals equal to these constants, so a renumbering has
     * to be made in all three places.
     */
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
    public static final int TRANSACTION_acceptImSession = 14;
    public static final int TRANSACTION_createGroupByNumList = 15;
    public static final int TRANSACTION_getCapabilityMapForNumbers = 16;
    public static final int TRANSACTION_getChatbotDirectoryUrl = 17;
    public static final int TRANSACTION_getChatbotInfoUrl = 18;
    public static final int TRANSACTION_getFtMaxOneToManyRecipients = 19;
    public static final int TRANSACTION_getIdentityInEnrichedSearch = 20;
    public static final int TRANSACTION_getMaxOneToManyRecipients = 21;
    public static final int TRANSACTION_getMaxSizeConfig = 22;
    public static final int TRANSACTION_getNicknameByHash = 23;
    public static final int TRANSACTION_getSelfMsisdn = 24;
    public static final int TRANSACTION_getSelfNumberWithoutCountryCode = 25;
    public static final int TRANSACTION_insertGroupLeftNotification = 26;
    public static final int TRANSACTION_isDirectTriggerCfs = 27;
    public static final int TRANSACTION_isImAvailable = 28;
    public static final int TRANSACTION_isMmsForFtHttp = 29;
    public static final int TRANSACTION_isRcsProvisioned = 30;
    public static final int TRANSACTION_isRcsReachable = 31;
    public static final int TRANSACTION_isSeamlessExtraSwitchDisabled = 32;
    public static final int TRANSACTION_isSeamlessSwitchDisabled = 33;
    public static final int TRANSACTION_reGetGroupListForFstLogin = 34;
    public static final int TRANSACTION_retryFileTransfer = 35;
    public static final int TRANSACTION_saveNickname = 36;
    public static final int TRANSACTION_sendGroupTextWithLocalId = 37;
    public static final int TRANSACTION_updateGroupTopic = 38;

    public Stub()
    {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface return it directly inside the same process.
      attachInterface(this, DESCRIPTOR);
    }

    public static ElroDex asInterface(IBinder binder)
    {
      // A null binder, such as one from a failed bind, gives a null interface rather than a Proxy.
      if (binder == null) {
        return null;
      }
      IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
      // In the service's own process the Stub itself is returned, so calls run directly with no
      // parceling at all.
      if ((iin != null) && ((iin instanceof ElroDex))) {
        return (ElroDex)iin;
      }
      // Any other binder is wrapped so that each method call becomes a transaction across
      // processes.
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Reads exactly the layout that the Proxy's command helper writes, and advances the parcel
     * past the Bundle when one is present.
     */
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
        // Unknown codes fall through to Binder, which handles the framework's own transactions and
        // returns false for the rest.
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION
      case 1598968902:
        reply.writeString(DESCRIPTOR);
        return true;
      case 1:
        data.enforceInterface(DESCRIPTOR);
        // A binder from another process comes back as an ElroDexCb proxy; a null binder, written
        // when the client passes no callback, arrives as null.
        registerCallback(ElroDexCb.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2:
        data.enforceInterface(DESCRIPTOR);
        // Unregistering passes a callback binder in the same way as registering.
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
        // The variable declared in the earlier case is reused here: all cases share the switch's
        // one block scope, so removing or moving that earlier case breaks the later ones that
        // reuse its variables.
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
        // The reply carries the same presence flag that the Proxy's requestContactCapabilities2
        // reads before building the object.
        Capabilities caps = requestContactCapabilities2(data.readString());
        reply.writeNoException();
        if (caps != null) {
          reply.writeInt(1);
          // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
          // value.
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
        // createTypedArrayList reads the list the Proxy wrote with writeTypedList, subject first;
        // a null list arrives as null.
        String groupId = createGroup(subject, data.createTypedArrayList(PeerInformation.CREATOR));
        reply.writeNoException();
        reply.writeString(groupId);
        return true;
      case 9:
        data.enforceInterface(DESCRIPTOR);
        // The argument arrives as a string list, while the answer goes back as a String[] that the
        // Proxy reads with createStringArray.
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
        // Plain ints are written after the exception header; the Proxy's intQuery reads them in
        // that order.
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
      case 14:
        data.enforceInterface(DESCRIPTOR);
        acceptImSession(data.readString());
        reply.writeNoException();
        return true;
      case 15:
        data.enforceInterface(DESCRIPTOR);
        subject = data.readString();
        // Same wire order as createGroup, subject then list, but the members are plain strings
        // instead of PeerInformation.
        groupId = createGroupByNumList(subject, data.createStringArrayList());
        reply.writeNoException();
        reply.writeString(groupId);
        return true;
      case 16:
        data.enforceInterface(DESCRIPTOR);
        Map states = getCapabilityMapForNumbers(data.createStringArrayList());
        reply.writeNoException();
        // writeMap writes keys and values by type; the Proxy reads them back with readHashMap and
        // its own class loader.
        reply.writeMap(states);
        return true;
      case 17:
        data.enforceInterface(DESCRIPTOR);
        urls = getChatbotDirectoryUrl();
        reply.writeNoException();
        reply.writeString(urls);
        return true;
      case 18:
        data.enforceInterface(DESCRIPTOR);
        urls = getChatbotInfoUrl();
        reply.writeNoException();
        reply.writeString(urls);
        return true;
      case 19:
        data.enforceInterface(DESCRIPTOR);
        count = getFtMaxOneToManyRecipients();
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      case 20:
        data.enforceInterface(DESCRIPTOR);
        urls = getIdentityInEnrichedSearch();
        reply.writeNoException();
        reply.writeString(urls);
        return true;
      case 21:
        data.enforceInterface(DESCRIPTOR);
        count = getMaxOneToManyRecipients();
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      case 22:
        data.enforceInterface(DESCRIPTOR);
        // The only query whose argument is an int instead of a string.
        String size = getMaxSizeConfig(data.readInt());
        reply.writeNoException();
        reply.writeString(size);
        return true;
      case 23:
        data.enforceInterface(DESCRIPTOR);
        // Number first, then the hash mode, as Proxy wrote them.
        name = getNicknameByHash(data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(name);
        return true;
      case 24:
        data.enforceInterface(DESCRIPTOR);
        String number = getSelfMsisdn();
        reply.writeNoException();
        reply.writeString(number);
        return true;
      case 25:
        data.enforceInterface(DESCRIPTOR);
        number = getSelfNumberWithoutCountryCode();
        reply.writeNoException();
        reply.writeString(number);
        return true;
      case 26:
        data.enforceInterface(DESCRIPTOR);
        insertGroupLeftNotification(data.readString());
        reply.writeNoException();
        return true;
      case 27:
        data.enforceInterface(DESCRIPTOR);
        boolean flag = isDirectTriggerCfs();
        reply.writeNoException();
        // Booleans go back as 1 for true and 0 for false; the Proxy treats any nonzero int as
        // true.
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 28:
        data.enforceInterface(DESCRIPTOR);
        number = data.readString();
        // The Proxy writes the flag as 1 or 0; any nonzero value counts as true here.
        flag = isImAvailable(number, data.readInt() != 0);
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 29:
        data.enforceInterface(DESCRIPTOR);
        flag = isMmsForFtHttp();
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 30:
        data.enforceInterface(DESCRIPTOR);
        flag = isRcsProvisioned();
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 31:
        data.enforceInterface(DESCRIPTOR);
        flag = isRcsReachable(data.readString());
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 32:
        data.enforceInterface(DESCRIPTOR);
        flag = isSeamlessExtraSwitchDisabled();
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 33:
        data.enforceInterface(DESCRIPTOR);
        flag = isSeamlessSwitchDisabled();
        reply.writeNoException();
        reply.writeInt(flag ? 1 : 0);
        return true;
      case 34:
        data.enforceInterface(DESCRIPTOR);
        // Takes no arguments and writes nothing but the exception header back.
        reGetGroupListForFstLogin();
        reply.writeNoException();
        return true;
      case 35:
        data.enforceInterface(DESCRIPTOR);
        // The long comes before the group id string, matching retryFileTransfer in the Proxy.
        long requestId = data.readLong();
        count = retryFileTransfer(requestId, data.readString());
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      case 36:
        data.enforceInterface(DESCRIPTOR);
        count = saveNickname(data.readString());
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      case 37:
        data.enforceInterface(DESCRIPTOR);
        groupId = data.readString();
        String text = data.readString();
        // Reads group id, text, the earlier request id and then the number list, the order
        // sendGroupTextWithLocalId in the Proxy writes them.
        requestId = data.readLong();
        sendGroupTextWithLocalId(groupId, text, requestId, data.createStringArrayList());
        reply.writeNoException();
        return true;
      case 38:
        data.enforceInterface(DESCRIPTOR);
        groupId = data.readString();
        // Group id is read before the topic, so swapping the Proxy's two strings would swap them
        // here too without any error.
        updateGroupTopic(groupId, data.readString());
        reply.writeNoException();
        return true;
      }
    }

    public static class Proxy
      implements ElroDex
    {
      /**
       * The remote service binder; every method sends its transaction through it.
       */
      private IBinder mRemote;

      public Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        // Returning the remote binder means passing this Proxy over binder again hands on the
        // original service binder.
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }

      /**
       * One transaction: the interface token and what write puts in, then read takes the
       * answer from the reply (after its exception).
       */
      private <T> T transact(int code, Consumer<Parcel> write, Function<Parcel, T> read)
        throws RemoteException
      {
        // Both parcels come from the framework pool and go back in the finally block even when the
        // call throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          write.accept(data);
          // Flags 0 make the call synchronous, so it blocks until the service has written the
          // reply.
          this.mRemote.transact(code, data, reply, 0);
          // Consumes the header written by writeNoException and rethrows an exception the service
          // wrote there; it must come before the answer is read.
          reply.readException();
          return read.apply(reply);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      private <T> T stringArgs(int code, Function<Parcel, T> read, String... args)
        throws RemoteException
      {
        // Writes each string in the order given; with no strings only the interface token is sent.
        return transact(code, data -> {
          for (String arg : args) {
            data.writeString(arg);
          }
        }, read);
      }

      /**
       * Writes the command code, then the presence flag, then the Bundle, the layout
       * Stub.readBundle expects after reading the code.
       */
      private void command(int code, int what, Bundle bundle)
        throws RemoteException
      {
        transact(code, data -> {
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
        }, reply -> null);
      }

      private String stringQuery(int code, String... args)
        throws RemoteException
      {
        // Returns the single string that the service wrote after the exception header.
        return stringArgs(code, Parcel::readString, args);
      }

      private void stringCall(int code, String... args)
        throws RemoteException
      {
        // The reply holds only the exception header, so nothing is read from it.
        stringArgs(code, reply -> null, args);
      }

      private int intQuery(int code, String... args)
        throws RemoteException
      {
        // Returns the single int the service wrote; the boolean queries compare it with 0.
        return stringArgs(code, Parcel::readInt, args);
      }

      public void registerCallback(ElroDexCb cb)
        throws RemoteException
      {
        // A null callback is sent as a null binder, which the service side turns into a null
        // ElroDexCb.
        transact(1, data -> data.writeStrongBinder((cb != null) ? cb.asBinder() : null), reply -> null);
      }

      public void unregisterCallback(ElroDexCb cb)
        throws RemoteException
      {
        transact(2, data -> data.writeStrongBinder((cb != null) ? cb.asBinder() : null), reply -> null);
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
        // A flag of 0 from the service gives null; otherwise the Capabilities are rebuilt from the
        // rest of the reply.
        return stringArgs(6,
            reply -> (reply.readInt() != 0) ? Capabilities.CREATOR.createFromParcel(reply) : null, number);
      }

      public String getChatbotUrls()
        throws RemoteException
      {
        return stringQuery(7);
      }

      public String createGroup(String subject, List<PeerInformation> members)
        throws RemoteException
      {
        return transact(8, data -> {
          data.writeString(subject);
          // writeTypedList writes the element count and then each member, which the Stub reads
          // with createTypedArrayList.
          data.writeTypedList(members);
        }, Parcel::readString);
      }

      public String[] createMassByMemberList2(List<String> members)
        throws RemoteException
      {
        // The reply is a String[] rather than a list, read with createStringArray.
        return transact(9, data -> data.writeStringList(members), Parcel::createStringArray);
      }

      public String getGroupName(String groupId)
        throws RemoteException
      {
        return stringQuery(10, groupId);
      }

      public int getGroupMemberCount(String groupId)
        throws RemoteException
      {
        return intQuery(11, groupId);
      }

      public String getGroupOwner(String groupId)
        throws RemoteException
      {
        return stringQuery(12, groupId);
      }

      public String getGbaAuthResult(String number, String apnName, String fqdn)
        throws RemoteException
      {
        // Three strings in a fixed order: number, APN name, FQDN.
        return stringQuery(13, number, apnName, fqdn);
      }

      public void acceptImSession(String strRemote)
        throws RemoteException
      {
        stringCall(14, strRemote);
      }

      public String createGroupByNumList(String groupSubject, List<String> contacts)
        throws RemoteException
      {
        return transact(15, data -> {
          data.writeString(groupSubject);
          data.writeStringList(contacts);
        }, Parcel::readString);
      }

      public Map getCapabilityMapForNumbers(List<String> numberList)
        throws RemoteException
      {
        // readHashMap loads the map's keys and values with the Proxy's class loader, so their
        // classes must be loadable from it.
        return transact(16, data -> data.writeStringList(numberList),
            reply -> reply.readHashMap(getClass().getClassLoader()));
      }

      public String getChatbotDirectoryUrl()
        throws RemoteException
      {
        return stringQuery(17);
      }

      public String getChatbotInfoUrl()
        throws RemoteException
      {
        return stringQuery(18);
      }

      public int getFtMaxOneToManyRecipients()
        throws RemoteException
      {
        return intQuery(19);
      }

      public String getIdentityInEnrichedSearch()
        throws RemoteException
      {
        return stringQuery(20);
      }

      public int getMaxOneToManyRecipients()
        throws RemoteException
      {
        return intQuery(21);
      }

      public String getMaxSizeConfig(int configNum)
        throws RemoteException
      {
        // The config number travels as an int, not as a string.
        return transact(22, data -> data.writeInt(configNum), Parcel::readString);
      }

      public String getNicknameByHash(String msisdn, String mode)
        throws RemoteException
      {
        // The number is written before the mode; the Stub reads them in that order.
        return stringQuery(23, msisdn, mode);
      }

      public String getSelfMsisdn()
        throws RemoteException
      {
        return stringQuery(24);
      }

      public String getSelfNumberWithoutCountryCode()
        throws RemoteException
      {
        return stringQuery(25);
      }

      public void insertGroupLeftNotification(String groupName)
        throws RemoteException
      {
        stringCall(26, groupName);
      }

      public boolean isDirectTriggerCfs()
        throws RemoteException
      {
        // Any nonzero int from the service is read as true.
        return intQuery(27) != 0;
      }

      public boolean isImAvailable(String dstNum, boolean isForMegatext)
        throws RemoteException
      {
        return transact(28, data -> {
          data.writeString(dstNum);
          // The boolean is written as 1 or 0 after the number, the layout case 28 of onTransact
          // reads.
          data.writeInt(isForMegatext ? 1 : 0);
        }, Parcel::readInt) != 0;
      }

      public boolean isMmsForFtHttp()
        throws RemoteException
      {
        return intQuery(29) != 0;
      }

      public boolean isRcsProvisioned()
        throws RemoteException
      {
        return intQuery(30) != 0;
      }

      public boolean isRcsReachable(String phoneNum)
        throws RemoteException
      {
        return intQuery(31, phoneNum) != 0;
      }

      public boolean isSeamlessExtraSwitchDisabled()
        throws RemoteException
      {
        return intQuery(32) != 0;
      }

      public boolean isSeamlessSwitchDisabled()
        throws RemoteException
      {
        return intQuery(33) != 0;
      }

      public void reGetGroupListForFstLogin()
        throws RemoteException
      {
        // No arguments, so only the interface token travels and the reply holds just the exception
        // header.
        stringCall(34);
      }

      public int retryFileTransfer(long requestId, String groupId)
        throws RemoteException
      {
        return transact(35, data -> {
          // The long is written before the group id, the order case 35 of onTransact reads.
          data.writeLong(requestId);
          data.writeString(groupId);
        }, Parcel::readInt);
      }

      public int saveNickname(String strPartyName)
        throws RemoteException
      {
        return intQuery(36, strPartyName);
      }

      public void sendGroupTextWithLocalId(String groupId, String text, long oldRequestId,
          List<String> numberList)
        throws RemoteException
      {
        transact(37, data -> {
          data.writeString(groupId);
          data.writeString(text);
          data.writeLong(oldRequestId);
          // The number list goes last, after the text and the earlier request id.
          data.writeStringList(numberList);
        }, reply -> null);
      }

      public void updateGroupTopic(String groupId, String topic)
        throws RemoteException
      {
        // Two strings, group id first and topic second, both read back in that order by the Stub.
        stringCall(38, groupId, topic);
      }
    }
  }
}
