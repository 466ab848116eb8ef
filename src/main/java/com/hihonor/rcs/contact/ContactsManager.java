/*
 * Keeps an in-memory mirror of the device's phone-number rows and uses it to answer contact,
 * number, photo and favorite queries. A background thread started by the constructor fills four
 * shared indexes: a sorted list, a map from phone row id to BO_Phone, a map from normalized number
 * URI to phone ids, and a map from contact id to phone ids. A content observer then patches them
 * through phonesChange on a debounced timer. Lookups combine these indexes, or fresh provider
 * queries, with capability and presence records from CapabilityApi and CapqUtil. Photo updates are
 * cached at once and written to the contacts provider in delayed batches. createInstance must run
 * before getInstance returns anything but null.
 */
package com.hihonor.rcs.contact;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.hihonor.rcs.contact.CapqUtil.BuddyInfo;
import com.hihonor.rcs.contact.uce.SubscribeManager;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi.BitmapUtils;
import com.hihonor.rcs.system.SysApi.PhoneUtils;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.rcs.utils.MessageUtil;
import com.hihonor.sci.FileUtils;
import com.hihonor.sci.SciCapq;
import com.hihonor.sci.SciSys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per process, reached through createInstance and getInstance; every other method
 * works on the shared indexes and caches held below.
 */
@SuppressLint("ParserError")
public final class ContactsManager {
  private static final String TAG = "Contact_ContactsManager";
  public static final String ACCOUNT_MANAGER_TYPE = "com.hihonor.rcs";
  private static final int HAS_PHONE_NUMBER = 1;
  public static final String LOG_TAG = "HWRCSSDK";
  public static final String TAG_Head = "Contact_";
  /**
   * Filter keys compared in getContactList and updateOtherContactList; only RCS and ONLINE narrow
   * the result, and any other value keeps every contact.
   */
  public static final String CONTACT = "1";
  public static final String RCS = "2";
  public static final String ONLINE = "3";
  /**
   * updateContactPhoto returns the same 0 and 1 values as literals: 0 when the photo was decoded
   * and stored, 1 on any failure.
   */
  public static final int ZOK = 0;
  public static final int ZFAILED = 1;
  /**
   * The phone observer passes SUBSCRIBE_POLL_TYPE_CONTEXT_CHANGGE to SubscribeManager.queryList
   * after a contacts change; the other values are not used in the code shown here.
   */
  public static final int SUBSCRIBE_POLL_TYPE_CONTEXT_CHANGGE = 1;
  public static final int SUBSCRIBE_POLL_TYPE_API = 2;
  public static final int SUBSCRIBE_POLL_TYPE_SDK = 0;
  public static final int SUBSCRIBE_POLL_TYPE_INVALID = 100;
  /**
   * Together with ESPACE_VALUE this builds the selection "data1 like ?" with the argument "%" plus
   * a URI, so getPhoneInfoByNumber's fallback query matches stored numbers that end with that URI.
   */
  private static final String LIKE_VALUE = " like ? ";
  private static final String STREET = "data4";
  private static final String CITY = "data7";
  private static final String EMAIL = "data1";
  private static final String EMAILTYPE = "data2";
  private static final String STATE = "data8";
  private static final String POSTCODE = "data9";
  private static final String COUNTRY = "data10";
  private static final String ESPACE_VALUE = "%";
  /**
   * SharedPreferences key read by getAllFavoriteContactList; while it is absent or true, the next
   * call seeds the favorites table from starred contacts and then stores false.
   */
  private static final String IS_NEED_INIT_FAVORITES = "IS_NEED_INIT_FAVORITES";
  /**
   * Used as the initial capacity of the weak photo maps; it is a sizing hint, not a limit on how
   * many bitmaps they hold.
   */
  private static final int IMAGE_CAHCE_AMOUNT = 50;
  private static final float PHOTO_ROUND_CORNER_VALUE = 9.0f;
  /**
   * Target size handed to BitmapUtils.calculateInSampleSize so decoded photos are scaled down near
   * 90 by 90 instead of decoded at full size.
   */
  public static final int MAX_CONTACT_IMAGE_WIDTH = 90;
  public static final int MAX_CONTACT_IMAGE_HEIGHT = 90;
  private static ContactsManager instance = null;
  /**
   * Photos of real contacts, keyed by positive contact id, guarded by synchronizing on the map
   * itself. Entries can hold null, and getContactPhoto treats a null value like a miss, so it
   * decodes again.
   */
  private WeakHashMap<Long, Bitmap> contactPhotoCache = new WeakHashMap(IMAGE_CAHCE_AMOUNT);
  /**
   * Photos for non-positive (stranger) ids; the synchronized wrapper makes single calls on it
   * thread-safe without an outer lock.
   */
  private Map<Long, Bitmap> strangerPhotoCache = Collections.synchronizedMap(new WeakHashMap<Long, Bitmap>(IMAGE_CAHCE_AMOUNT));
  /**
   * Photos given to updateContactPhoto whose provider write is still queued. The batch timer
   * clears it when it fires, so until then readers get the new image instead of the stale stored
   * one.
   */
  private ConcurrentHashMap<Long, Bitmap> waitWriteContactPhotoCache = new ConcurrentHashMap<>();
  // pcOnlyUri -> phone ids
  private ConcurrentHashMap<String, ArrayList<Long>> uriHash = new ConcurrentHashMap<>();
  /**
   * Contact id to the ids of that contact's phone rows that have a non-empty number, kept in
   * ascending order.
   */
  private ConcurrentHashMap<Long, ArrayList<Long>> contactIdHash = new ConcurrentHashMap<>();
  /**
   * Phone row id to the BO_Phone last built for it by initPhones or phonesChange; rows with empty
   * numbers are here too.
   */
  private ConcurrentHashMap<Long, BO_Phone> phonesHash = new ConcurrentHashMap<>();
  /**
   * Every phone row in sort-key order at load time, guarded by mLock. Readers copy it under the
   * lock and iterate the copy.
   */
  private List<BO_Phone> phonesList = new ArrayList<>();
  private List<String> modifiedList = new ArrayList<>(); // numbers whose capabilities need to be requested
  /**
   * Numbers whose value changed in the latest phonesChange pass. The observer task sends them to
   * SubscribeManager and then empties the list; getaddphonelist exposes the same live list.
   */
  private List<String> addphonelist = new ArrayList<>();
  /**
   * True when no photo batch timer is pending; writeContactPhoto flips it to false and the timer
   * task sets it back.
   */
  private Boolean isIdle2Write = Boolean.valueOf(true);
  /**
   * ContentProviderOperations queued by updateContactPhoto, guarded by synchronizing on the list
   * itself; the batch timer takes a snapshot and empties it.
   */
  private ArrayList<ContentProviderOperation> pendingOperations =
    new ArrayList();
  private final Object mLock = new Object();
  /**
   * When both bOptionOn and bPresenceEabOn are false, initPhones and phonesChange skip the phone
   * query, so the indexes stay empty.
   */
  private boolean bOptionOn = true;
  /**
   * bPresenceUceOn and bPresenceEabOn also turn off the local LIKE query in getPhoneInfoByNumber,
   * so unindexed numbers go straight to the stranger path.
   */
  private boolean bPresenceUceOn = false;
  private boolean bPresenceEabOn = false;
  private Context ctx;
  /**
   * Debounces contacts changes: each notification cancels the pending tasks and schedules new
   * ones, so a burst of changes leads to one phonesChange run one second after the last change and
   * one capability pass four seconds after it. The Timer is created as a daemon, so it does not
   * keep the process alive.
   */
  private ContentObserver mPhoneObserver = new ContentObserver(new Handler()) {
    private TimerTask mCapqTask;
    private TimerTask mInitPhoneTask;
    private Timer timer = new Timer(true);

    public void onChange(boolean selfChange) {
      LogApi.d(TAG, "onChange enter");
      super.onChange(selfChange);
      if (mInitPhoneTask != null) {
        mInitPhoneTask.cancel();
      }
      mInitPhoneTask = new TimerTask() {
        public void run() {
          phonesChange();
          LogApi.e(TAG, "mPhoneObserver addphonelist is " + addphonelist);
          // A subscription query is sent only when EAB is supported, some numbers changed, and the
          // server login status equals 1; the list is cleared in every case so the next change
          // starts empty.
          if (LoginApi.getIsSupEab() && !addphonelist.isEmpty() && SciSys.getServerLoginStatus() == 1) {
            SubscribeManager.getInstance().queryList(addphonelist, SUBSCRIBE_POLL_TYPE_CONTEXT_CHANGGE);
          }
          addphonelist.clear();
        }
      };
      timer.schedule(mInitPhoneTask, 1000);
      // With CAB discovery supported, the capability task is not scheduled, and modifiedList keeps
      // the numbers phonesChange added to it.
      if (SciCapq.supportCabDiscovery()) {
        return;
      }
      if (mCapqTask != null) {
        mCapqTask.cancel();
      }
      mCapqTask = new TimerTask() {
        public void run() {
          int size = modifiedList.size();
          // More than ten changed numbers start one batch discovery instead of single requests:
          // twelve numbers lead to one startBatRcsUserDiscovery call, three numbers to three
          // requestCapabilities calls.
          if (size > 10) {
            SciCapq.startBatRcsUserDiscovery();
          } else {
            for (int i = 0; i < size; i++) {
              CapabilityApi.getInstance(ctx).requestCapabilities(modifiedList.get(i));
            }
          }
          modifiedList.clear();
        }
      };
      timer.schedule(mCapqTask, 4000);
    }
  };

  /**
   * Queries the provider's phone rows for the contact, builds a ContactInfo for each row with a
   * non-empty number, and enriches it with capability and presence data looked up by the number's
   * normalized URI. The result is appended to boContact's phone list, so the caller must have set
   * a positive id first.
   */
  private void addPhones(BO_Contact boContact) {
    if (boContact == null || boContact.getId() <= 0) {
      LogApi.d(TAG, "HRCS , addPhones boContact is null or contact id is invalid.");
      return;
    }
    Cursor cPhones = ctx.getContentResolver().query(
      Phone.CONTENT_URI,
      null,
      "contact_id=" + boContact.getId(),
      null,
      null);
    try {
      if ((cPhones != null) && cPhones.moveToFirst()) {
        int iNumber = cPhones.getColumnIndex("data1");
        int iType = cPhones.getColumnIndex("data2");
        int iRawContact = cPhones.getColumnIndex("raw_contact_id");
        int iId = cPhones.getColumnIndex("_id");
        do {
          String phoneName = cPhones.getString(iNumber);
          if (TextUtils.isEmpty(phoneName)) {
            LogApi.d(TAG, "HRCS , addPhones  strNumber is null, CONTACT_ID = " + boContact.getId());
            // In a do-while loop, continue goes to the moveToNext condition, so a skipped row
            // still advances the cursor.
            continue;
          }
          long phoneId = cPhones.getLong(iId);
          ContactInfo contactInfo = new ContactInfo(phoneName, cPhones.getInt(iType));
          contactInfo.setContactId(boContact.getId());
          contactInfo.setRawContactId(cPhones.getLong(iRawContact));
          contactInfo.setId(phoneId);
          // The number is formatted before getOnlyUri so the key matches the one initPhones and
          // phonesChange put into the capability and URI maps.
          String pcOnlyUri = PhoneUtils.getOnlyUri(PhoneUtils.phoneNumFomat(phoneName));
          BO_Capability boCapability = CapabilityApi.getInstance(ctx).getCapabilities().get(pcOnlyUri);
          if (boCapability != null) {
            contactInfo.setRCSType(boCapability.getRCSType());
            contactInfo.setRcsStatus(boCapability.getActiveStatus());
          }
          PresAllInfo boPres = CapabilityApi.getInstance(ctx).getPres().get(pcOnlyUri);
          if (boPres != null) {
            contactInfo.setFriendRelation(boPres.iFriendRelation);
            contactInfo.setNote(boPres.strSelfNote);
          }
          boContact.getPhones().add(contactInfo);
        } while (cPhones.moveToNext());
      }
    } finally {
      if (cPhones != null) {
        cPhones.close();
      }
    }
  }

  // use createInstance in the main thread
  public static synchronized void createInstance(Context ctx, boolean bOptionOn, boolean bPresenceUceOn,
    boolean bPresenceEabOn) {
    // Only the first call builds the instance; later calls keep it and ignore their arguments. The
    // observer's Handler is created during construction and binds to the calling thread's Looper,
    // which is why this needs a thread that has one.
    if (null == instance) {
      instance = new ContactsManager(ctx, bOptionOn, bPresenceUceOn, bPresenceEabOn);
    }
  }

  /**
   * Returns null until createInstance has run.
   */
  public static synchronized ContactsManager getInstance() {
    return instance;
  }

  /**
   * Reads every aggregated contact in sort_key order and gets each one's buddy info from CapqUtil,
   * using the invalid placeholder when the contact has no phone number. RCS keeps only RCS users;
   * ONLINE keeps only RCS users whose status is 0. For example, a contact without numbers gets the
   * invalid info and is dropped by both filters, but it is kept for any other type value.
   */
  private List<_ContactSummary> getContactList(String type) {
    List<_ContactSummary> result = new ArrayList<>();
    Cursor cContacts = this.ctx.getContentResolver().query(
      Contacts.CONTENT_URI,
      null, null, null, "sort_key asc");
    try {
      if ((cContacts != null) && cContacts.moveToFirst()) {
        int iPhones = cContacts.getColumnIndex("has_phone_number");
        do {
          Long contactId = cContacts.getLong(cContacts.getColumnIndex("_id"));
          boolean isHaveNumber = HAS_PHONE_NUMBER == cContacts.getInt(iPhones);
          BuddyInfo buddyInfo = isHaveNumber ? CapqUtil.getInstance().getBuddyInfo(contactId)
            : CapqUtil.getInstance().getInvalidBuddyInfo();
          if (RCS.equals(type) && !buddyInfo.isRcsUser()) {
            continue; // not an RCS contact
          }
          if (ONLINE.equals(type) && (!buddyInfo.isRcsUser() || buddyInfo.getStatus() != 0)) {
            continue; // not an online RCS contact
          }

          _ContactSummary boContact = new _ContactSummary();
          boContact.setContactId(contactId);
          boContact.setPhotoId(cContacts.getLong(cContacts.getColumnIndex("photo_id")));
          String displayName = cContacts.getString(cContacts.getColumnIndex("display_name"));
          // A null or empty display name and sort key become "", so callers never get null from
          // these fields.
          if (TextUtils.isEmpty(displayName)) displayName = "";
          boContact.setDisplayName(displayName);
          String sortKey = cContacts.getString(cContacts.getColumnIndex("sort_key"));
          if (!TextUtils.isEmpty(sortKey)) {
            boContact.setSortkey(sortKey);
          } else {
            boContact.setSortkey("");
          }
          boContact.setRcsUser(buddyInfo.isRcsUser());
          boContact.setStatus(buddyInfo.getStatus());
          boContact.setNote(buddyInfo.getNote());
          boContact.setDomains(buddyInfo.getDomains());
          result.add(boContact);
        } while (cContacts.moveToNext());
      }
    } finally {
      if (cContacts != null) {
        cContacts.close();
      }
    }

    return result;
  }

  /**
   * Looks in three places in order: the in-memory cache, whose recycled bitmaps are dropped, then
   * the queue of pending writes, and finally the provider's contact photo stream. The stream is
   * decoded in two passes so the image is scaled down to about 90 by 90. The decoded bitmap, or
   * null, is then cached under the contact id.
   */
  private Bitmap getContactPhoto(long contactId) {
    synchronized (contactPhotoCache) {
      if (contactPhotoCache.containsKey(/* CONTACT_ID */contactId)) {
        Bitmap bitmap = contactPhotoCache.get(/* CONTACT_ID */contactId);
        if (bitmap != null) {
          if (!bitmap.isRecycled()) {
            return bitmap;
          }
          contactPhotoCache.remove(/* CONTACT_ID */contactId);
        }
      }
    }
    Bitmap bitmap1 = this.waitWriteContactPhotoCache.get(contactId);
    if (bitmap1 != null) {
      return bitmap1;
    }
    Bitmap bitmap2 = null;
    final Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(this.ctx.getContentResolver(),
      contactUri);
    if (input != null) {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image dimensions and consumes the stream, so the stream is
        // closed and opened again before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        try {
          input.close();
        } catch (IOException e) {
          LogApi.e(TAG, "getContactPhoto Exception " + e);
        }
        input = ContactsContract.Contacts.openContactPhotoInputStream(this.ctx.getContentResolver(),
          contactUri);
        options.inJustDecodeBounds = false;
        // inSampleSize is computed from the dimensions the first pass stored in options, so the
        // two passes must share the same options object.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, MAX_CONTACT_IMAGE_WIDTH, MAX_CONTACT_IMAGE_HEIGHT);
        bitmap2 = BitmapFactory.decodeStream(input, null, options);
      } catch (OutOfMemoryError e2) {
        LogApi.e(TAG, "getContactPhoto Exception2 " + e2);
      } catch (Exception e3) {
        LogApi.e(TAG, "getContactPhoto Exception3 " + e3);
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (IOException iOException4) {
            LogApi.e(TAG, "getContactPhoto Exception4 " + iOException4);
          }
        }
      }
      // The result is stored even when decoding failed, which leaves a null entry that later
      // lookups treat as a miss.
      synchronized (contactPhotoCache) {
        contactPhotoCache.put(contactId, bitmap2);
      }
    } else {
      synchronized (contactPhotoCache) {
        contactPhotoCache.put(contactId, null);
      }
    }
    return bitmap2;
  }

  /**
   * Resolves a non-positive stranger id to a number URI through CapabilityApi, then needs a
   * presence record whose iFriendRelation is 2 and whose icon path is non-empty. The icon is
   * decoded by updateContactPhoto, which puts it into strangerPhotoCache for ids of zero or less.
   * If that fails, the buddy icon record is cleared and null is returned.
   */
  private Bitmap getStrangerPhoto(long nStrangerId) {
    if (this.strangerPhotoCache.containsKey(/* STRANGER_ID */nStrangerId)) {
      Bitmap bitmap = this.strangerPhotoCache.get(/* STRANGER_ID */nStrangerId);
      // A recycled bitmap is not removed here; it is skipped, and the lookup below loads the photo
      // again and overwrites it.
      if (bitmap != null && !bitmap.isRecycled()) {
        return bitmap;
      }
    }
    String pcOnlyUri = CapabilityApi.getInstance(this.ctx).getStrangerId().get(/* STRANGER_ID */nStrangerId);
    if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
      LogApi.d(TAG, "getStrangerPhoto strNumber is null, contactId = " + /* STRANGER_ID */nStrangerId);
      return null;
    }
    PresAllInfo boPres = CapabilityApi.getInstance(this.ctx).getPres().get(pcOnlyUri);
    if (boPres == null) {
      LogApi.d(TAG, "getStrangerPhoto presInfo is null, pcOnlyUri = " + pcOnlyUri + ", contactId = " + /* STRANGER_ID */nStrangerId);
      return null;
    }
    LogApi.d(TAG, "getStrangerPhoto contactId = " + /* STRANGER_ID */nStrangerId + " pcOnlyUri " + pcOnlyUri + " strIconPath = " + boPres.strIconPath + ".");
    if (boPres.iFriendRelation != 2) {
      return null;
    }
    if (boPres.strIconPath != null && !boPres.strIconPath.trim().equals("")) {
      if (updateContactPhoto(/* STRANGER_ID */nStrangerId, boPres.strIconPath) != 0) {
        CapabilityApi.getInstance(this.ctx).clearBuddyIcon(pcOnlyUri);
        LogApi.d(TAG, "getStrangerPhoto update photo failed, contactId = " + /* STRANGER_ID */nStrangerId + " pcOnlyUri = " + pcOnlyUri);
        return null;
      }
      // updateContactPhoto returned 0, so it has just stored the decoded icon under this id and
      // the read returns it.
      return this.strangerPhotoCache.get(/* STRANGER_ID */nStrangerId);
    }
    return null;
  }

  /**
   * The flags are assigned before initPhonesInSubThread, because the background load reads
   * bOptionOn and bPresenceEabOn to decide whether to query at all. The observer is registered
   * after that thread starts, so a change arriving during the load also schedules phonesChange.
   */
  private ContactsManager(Context ctx, boolean bOptionOn, boolean bPresenceUceOn, boolean bPresenceEabOn) {
    this.bOptionOn = bOptionOn;
    this.bPresenceUceOn = bPresenceUceOn;
    this.bPresenceEabOn = bPresenceEabOn;
    this.ctx = ctx;
    TransferUtil.initContext(ctx);
    FavoriteDbManager.init(ctx);
    initPhonesInSubThread();
    ctx.getContentResolver().registerContentObserver(Phone.CONTENT_URI, false, mPhoneObserver);
  }

  /**
   * Copies starred contacts, in localized display-name order, into the favorites table. It stops
   * once maxNumber rows are inserted: with five starred contacts and maxNumber 3, the first three
   * are inserted. The check comes after the insert, so a maxNumber of 0 or less still inserts one
   * row when any starred contact exists.
   */
  private void initFavoriteContact(int maxNumber) {
    Cursor cursor = ctx.getContentResolver().query(
      Contacts.CONTENT_URI,
      null,
      "starred=?",
      new String[] {"1"},
      "display_name COLLATE LOCALIZED ASC");
    int number = 0;
    try {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          Long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
          ContentValues cvs = new ContentValues();
          cvs.put("ContactId", contactId);
          FavoriteDbManager.insert(FavoriteDbManager.CONTENT_URI, cvs);
          number++;
          if (number >= maxNumber)
            break;
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Rebuilds every index and empties the contact photo cache from a full scan of the phone table.
   * Every row goes into phonesList and phonesHash; only rows with a non-blank number also enter
   * uriHash and contactIdHash. When both query flags are off, it returns after clearing, so the
   * indexes stay empty.
   */
  private void initPhones() {
    LogApi.d(TAG, "initPhones start");
    // clear the memery.
    // IMPORTANT: when this lock released, phonesList is empty.
    // And other threads could NOT get all phone data from phonesList.
    synchronized (mLock) {
      phonesList.clear();
    }
    phonesHash.clear();
    uriHash.clear();
    contactIdHash.clear();
    synchronized (contactPhotoCache) {
      contactPhotoCache.clear();
    }

    if (!(this.bOptionOn) && !(this.bPresenceEabOn)) {
      LogApi.d(TAG, "initPhones " + "option is off, bPresenceEabOn is off, not need to query Phone database");
      return;
    }

    Cursor cursor = ctx.getContentResolver().query(
      Phone.CONTENT_URI,
      new String[] {
        Phone._ID,
        Phone.CONTACT_ID,
        Phone.DISPLAY_NAME,
        Phone.NUMBER,
        Phone.TYPE,
        Phone.RAW_CONTACT_ID,
        Phone.PHOTO_ID,
        Phone.SORT_KEY_PRIMARY
      },
      null,
      null,
      Phone.SORT_KEY_PRIMARY + " asc");
    try {
      if ((cursor != null) && cursor.moveToFirst()) {
        int idCol = cursor.getColumnIndex(Phone._ID);
        int contactIdCol = cursor.getColumnIndex(Phone.CONTACT_ID);
        int rawContactIdCol = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
        int phoneCol = cursor.getColumnIndex(Phone.NUMBER);
        int nameCol = cursor.getColumnIndex(Phone.DISPLAY_NAME);
        int typeCol = cursor.getColumnIndex(Phone.TYPE);
        int sortKeyCol = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
        int photoIdCol = cursor.getColumnIndex(Phone.PHOTO_ID);
        do {
          long id = cursor.getLong(idCol);
          long contactId = cursor.getLong(contactIdCol);
          long rawContactId = cursor.getLong(rawContactIdCol);
          // Numbers are formatted once here, and the stored BO_Phone number and the getOnlyUri key
          // both come from this formatted value.
          String number = PhoneUtils.phoneNumFomat(cursor.getString(phoneCol));
          String name = cursor.getString(nameCol);
          int type = cursor.getInt(typeCol);
          String sortKey = cursor.getString(sortKeyCol);
          long photoId = cursor.getLong(photoIdCol);

          BO_Phone boPhone = new BO_Phone(id, contactId, rawContactId, number, name, type, sortKey, photoId);

          boPhone.setCompany(null);
          boPhone.setEmail(null);

          synchronized (mLock) {
            phonesList.add(boPhone);
          }
          phonesHash.put(id, boPhone);

          if (number != null && !number.trim().equals("")) {
            String pcOnlyUri = PhoneUtils.getOnlyUri(number);
            // uri -> phoneId
            ArrayList<Long> uriArray = uriHash.get(pcOnlyUri);
            if (uriArray == null) {
              uriArray = new ArrayList();
            }
            uriArray.add(id);
            uriHash.put(pcOnlyUri, uriArray);

            ArrayList<Long> phoneIdArray = contactIdHash.get(contactId);
            if (null == phoneIdArray) {
              phoneIdArray = new ArrayList();
            }
            phoneIdArray.add(id);
            // Sorting after each add keeps a contact's phone ids ascending, so index 0 is always
            // the lowest id.
            if (phoneIdArray.size() > 1) {
              Collections.sort(phoneIdArray);
            }
            contactIdHash.put(contactId, phoneIdArray);
          }
        } while (cursor.moveToNext());
      }
    } catch (IllegalStateException e) {
      LogApi.e(TAG, "IllegalStateException: " + e.getMessage());
    } catch (Exception e) {
      LogApi.e(TAG, "initPhones get exception is " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    LogApi.d(TAG, "initPhones finished");
  }

  /**
   * Runs initPhones on a named worker thread so the constructor returns at once. Until the thread
   * finishes, readers can see empty or partly filled indexes.
   */
  private void initPhonesInSubThread() {
    Thread thread =
      new Thread(new Runnable() {
        @Override
        public void run() {
          initPhones();
        }
      });
    thread.setName("initPhones Thread");
    thread.start();
  }

  /**
   * Reads the whole favorites table and returns 1 if any row's ContactId equals id, otherwise 0;
   * the scan continues to the end even after a match.
   */
  private int isStarred(long id) {
    Cursor cursor = FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI, null, null, null, null);
    int isStarred = 0;
    try {
      if (cursor != null && cursor.moveToFirst()) {
        do {
          long contactId = cursor.getLong(cursor.getColumnIndex("ContactId"));
          if (contactId == id) {
            isStarred = 1;
          }
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return isStarred;
  }

  /**
   * Reconciles the indexes with the current phone table instead of rebuilding them. Each current
   * row replaces its BO_Phone and is recorded in hashId. When its number is new or has changed,
   * its URI and contact index entries and the recommendation lists are updated. After a complete
   * scan, any indexed row not seen is removed. Changed numbers go to addphonelist for
   * subscription, and numbers without a known capability go to modifiedList.
   */
  private void phonesChange() {
    HashMap<Long, Long> hashId = new HashMap<>();
    CapabilityApi capApi = CapabilityApi.getInstance(ctx);
    if (!(this.bOptionOn) && !(this.bPresenceEabOn)) {
      LogApi.d(TAG, "phonesChange "
        + "option is off, bPresenceEabOn is off, not need to query Phone database");
      return;
    }
    Cursor cursor = ctx.getContentResolver().query(
      Phone.CONTENT_URI,
      new String[] {
        Phone._ID,
        Phone.CONTACT_ID,
        Phone.DISPLAY_NAME,
        Phone.NUMBER,
        Phone.TYPE,
        Phone.RAW_CONTACT_ID,
        Phone.PHOTO_ID,
        Phone.SORT_KEY_PRIMARY
      },
      null,
      null,
      Phone.SORT_KEY_PRIMARY + " asc");
    // Cleared before the scan because the observer task reads this list right after phonesChange
    // returns.
    addphonelist.clear();
    boolean scanComplete = false;
    try {
      if ((cursor != null) && cursor.moveToFirst()) {
        int idCol = cursor.getColumnIndex(Phone._ID);
        int contactIdCol = cursor.getColumnIndex(Phone.CONTACT_ID);
        int rawContactIdCol = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
        int phoneCol = cursor.getColumnIndex(Phone.NUMBER);
        int nameCol = cursor.getColumnIndex(Phone.DISPLAY_NAME);
        int typeCol = cursor.getColumnIndex(Phone.TYPE);
        int sortKeyCol = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
        int photoIdCol = cursor.getColumnIndex(Phone.PHOTO_ID);
        do {
          long id = cursor.getLong(idCol);
          long contactId = cursor.getLong(contactIdCol);
          long rawContactId = cursor.getLong(rawContactIdCol);
          String newPhoneNumber = PhoneUtils.phoneNumFomat(cursor.getString(phoneCol));
          String name = cursor.getString(nameCol);
          int type = cursor.getInt(typeCol);
          String sortKey = cursor.getString(sortKeyCol);
          long photoId = cursor.getLong(photoIdCol);
          LogApi.d(TAG, "phonesChange contactId is " + contactId + ", newNumber is " + newPhoneNumber);
          String oldNumber = null;
          // The row's earlier number is taken from the cached BO_Phone before it is replaced, so
          // the old URI can be unindexed below.
          BO_Phone oldPhone = phonesHash.get(id);
          if (oldPhone != null) {
            oldNumber = oldPhone.getNumber();
            synchronized (mLock) {
              phonesList.remove(oldPhone);
            }
          }
          BO_Phone newPhone = new BO_Phone(id, contactId, rawContactId, newPhoneNumber, name, type, sortKey, photoId);
          newPhone.setCompany(null);
          newPhone.setEmail(null);
          synchronized (mLock) {
            phonesList.add(newPhone);
          }
          phonesHash.put(id, newPhone);
          hashId.put(id, id);
          // A row whose formatted number is unchanged skips all index work. A new row, where
          // oldNumber is null, or a number that became null always goes through.
          if (oldNumber == null || newPhoneNumber == null || !oldNumber.equals(newPhoneNumber)) {
            String newPcOnlyUri = null;
            releaseSpecialImageCache(contactId);
            addphonelist.add(newPhoneNumber);
            if (newPhoneNumber != null && !newPhoneNumber.trim().equals("")) {
              newPcOnlyUri = PhoneUtils.getOnlyUri(newPhoneNumber);
              if (capApi != null) {
                ArrayList<Long> uriTmp = uriHash.get(newPcOnlyUri);
                // A capability request is queued when no phone was indexed under this URI before,
                // or when CapabilityApi has no capability for it.
                if (uriTmp == null
                  || (capApi.getCapabilities().get(newPcOnlyUri) == null)) {
                  modifiedList.add(newPhoneNumber);
                }
              }
              // uri -> phoneId
              ArrayList<Long> uriArray = uriHash.get(newPcOnlyUri);
              if (uriArray == null) {
                uriArray = new ArrayList();
              }
              uriArray.add(id);
              uriHash.put(newPcOnlyUri, uriArray);
            }

            String oldPcOnlyUri_rcsRec = null;
            if (oldNumber != null && !oldNumber.trim().equals("")) {
              oldPcOnlyUri_rcsRec = PhoneUtils.getOnlyUri(oldNumber);
              // uri -> phoneId
              ArrayList<Long> uriArray = uriHash.get(oldPcOnlyUri_rcsRec);
              if (uriArray != null) {
                int size = uriArray.size();
                for (int i = 0; i < size; i++) {
                  long idTmp = uriArray.get(i);
                  if (idTmp == id) {
                    uriArray.remove(i);
                    break;
                  }
                }
                if (uriArray.size() == 0) {
                  uriHash.remove(oldPcOnlyUri_rcsRec);
                }
              }
            }
            // The new URI is withdrawn from the recommendations and the old URI is offered again,
            // so a number that stops being in the contacts can show up as a recommendation.
            if (capApi != null) {
              capApi.rmvRecommend(newPcOnlyUri);
              capApi.addRecommend(oldPcOnlyUri_rcsRec);
            }

            // The row id is first removed from its contact's list and added back only if the new
            // number is non-blank. A contact whose last number became blank loses its entry.
            ArrayList<Long> phoneIdArray = contactIdHash.get((long)(contactId));
            if (null != phoneIdArray) {
              int size = phoneIdArray.size();
              for (int i = 0; i < size; i++) {
                long idTmp = phoneIdArray.get(i);
                if (idTmp == id) {
                  phoneIdArray.remove(i);
                  break;
                }
              }
            }
            if (newPhoneNumber != null && !newPhoneNumber.trim().equals("")) {
              if (null == phoneIdArray) {
                phoneIdArray = new ArrayList();
              }
              phoneIdArray.add(id);
              if (phoneIdArray.size() > 1) {
                Collections.sort(phoneIdArray);
              }
              contactIdHash.put(contactId, phoneIdArray);
            } else if (null != phoneIdArray && phoneIdArray.size() == 0) {
              contactIdHash.remove(contactId);
            }
          }
        } while (cursor.moveToNext());
      }
      // Only a scan that got a cursor and finished without an exception allows the removal pass. A
      // failed query therefore removes nothing, while an empty phone table, where moveToFirst is
      // false, removes every cached row.
      scanComplete = cursor != null;
    } catch (RuntimeException e) {
      LogApi.e(TAG, "RuntimeException: " + e.getMessage());
    } catch (Exception e) {
      LogApi.e(TAG, "phonesChange get exception is " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    if (!scanComplete) {
      return;
    }
    // remove phones that no longer exist in the contacts database
    for (Map.Entry<Long, BO_Phone> e : phonesHash.entrySet()) {
      long key = e.getKey();
      if (hashId.get(key) == null) {
        BO_Phone oldPhone = e.getValue();
        if (oldPhone == null) {
          LogApi.d(TAG, "phonesChange boPhone is null");
          continue;
        }
        long contactId = oldPhone.getContact_id();
        String oldNumber = oldPhone.getNumber();
        String oldPcOnlyUri = null;
        synchronized (mLock) {
          phonesList.remove(oldPhone);
        }
        // With EAB supported, the stored capability of the removed number is deleted as well.
        if (LoginApi.getIsSupEab()) {
          oldPcOnlyUri = PhoneUtils.getOnlyUri(oldNumber);
          CapabilityApi.getInstance(ctx).capqDbDeleteContactCap(oldPcOnlyUri);
        }
        phonesHash.remove(key);
        releaseSpecialImageCache(contactId);

        if (oldNumber != null && !oldNumber.trim().equals("")) {
          oldPcOnlyUri = PhoneUtils.getOnlyUri(oldNumber);
          // uri -> phoneId
          ArrayList<Long> uriArray = uriHash.get(oldPcOnlyUri);
          if (uriArray != null) {
            int size = uriArray.size();
            for (int i = 0; i < size; i++) {
              // The boxed list element is unboxed for the comparison, so ids are compared by
              // value, not by reference.
              if (uriArray.get(i) == key) {
                uriArray.remove(i);
                break;
              }
            }
            if (uriArray.size() == 0) {
              uriHash.remove(oldPcOnlyUri);
              // The number leaves the pending capability list only when no other phone row still
              // uses the same URI.
              modifiedList.remove(oldNumber);
            }
          }
          if (capApi != null) {
            capApi.addRecommend(oldPcOnlyUri);
          }
        }

        ArrayList<Long> phoneIdArray = contactIdHash.get(contactId);
        if (null != phoneIdArray) {
          int size = phoneIdArray.size();
          for (int i = 0; i < size; i++) {
            if (phoneIdArray.get(i) == key) {
              phoneIdArray.remove(i);
              break;
            }
          }
          if (phoneIdArray.size() == 0) {
            contactIdHash.remove(contactId);
          }
        }
      }
    }
    hashId.clear();
  }

  /**
   * Refreshes the given summaries in place after capability changes for the numbers in phoneList.
   * Each number is mapped through uriHash and phonesHash to contact ids, and those contacts get
   * fresh buddy info. For example, if a number maps to phone row 7 of contact 4, only contact 4's
   * summary is refreshed. A summary that no longer matches type is removed; others get new status
   * fields and an updated image-cache entry.
   */
  private void updateOtherContactList(List<_ContactSummary> numberList,
      LruCache<Long, Bitmap> imagesCache, List<String> phoneList, String  type) {
    if (numberList == null || numberList.isEmpty()) {
      return;
    }

    if (phoneList == null || phoneList.isEmpty()) {
      return;
    }
    HashMap<Long, BuddyInfo> contactSet = new HashMap<>();
    for (String number : phoneList) {
      String pcOnlyUri = PhoneUtils.getOnlyUri(number);

      ArrayList<Long> uriArray = uriHash.get(pcOnlyUri);
      if (uriArray == null) {
        LogApi.d(TAG, "HRCS , updateRCSContactList uriArray is null, number = " + number);
        continue;
      }

      int size = uriArray.size();
      for (int i = 0; i < size; i++) {
        long phoneId = uriArray.get(i);
        BO_Phone boPhone = phonesHash.get(phoneId);
        if (boPhone == null) {
          continue;
        }
        long contactId = boPhone.getContact_id();
        BuddyInfo buddyInfo = CapqUtil.getInstance().getBuddyInfo(contactId);
        contactSet.put(contactId, buddyInfo);
      }
    }
    List<_ContactSummary> rmvList = new ArrayList<>();
    for (_ContactSummary boRCSContact : numberList) {
      long contactId = boRCSContact.getContactId();
      BuddyInfo buddyInfo = contactSet.get(contactId);
      if (buddyInfo == null) {
        continue;
      }
      if (RCS.equals(type) && !buddyInfo.isRcsUser()) {
        rmvList.add(boRCSContact); // no longer an RCS contact
        continue;
      } else if (ONLINE.equals(type) && (!buddyInfo.isRcsUser() || buddyInfo.getStatus() != 0)) {
        rmvList.add(boRCSContact); // no longer an online RCS contact
        continue;
      }
      // The caller's LruCache is kept consistent with the current photo: a found bitmap replaces
      // the entry and a missing one removes it.
      if (imagesCache != null) {
        Bitmap bitmap = getContactPhoto(boRCSContact);
        if (bitmap != null) {
          imagesCache.put(contactId, bitmap);
        } else {
          imagesCache.remove(contactId);
        }
      }
      boRCSContact.setRcsUser(buddyInfo.isRcsUser());
      boRCSContact.setStatus(buddyInfo.getStatus());
      boRCSContact.setNote(buddyInfo.getNote());
      boRCSContact.setDomains(buddyInfo.getDomains());
    }
    // Removal happens after the loop, because removing from numberList while iterating it with
    // for-each would throw ConcurrentModificationException.
    numberList.removeAll(rmvList);
    contactSet.clear();
  }

  /**
   * Groups photo writes: when idle, one timer fires after 10 seconds, snapshots and empties
   * pendingOperations under its lock, and applies them in a single applyBatch. Calls made while a
   * timer is pending only leave their operations in the list. After the batch, the task marks
   * itself idle and, if new operations arrived meanwhile, schedules another round.
   */
  private void writeContactPhoto() {
    // Pending contact photo writes are applied in one batch after a 10 second delay.
    if (isIdle2Write) {
      isIdle2Write = Boolean.valueOf(false);
      final Timer photoTimer = new Timer();
      photoTimer.schedule(new TimerTask() {
        public void run() {
          try {
            // Cleared before the batch is applied; after this, readers fall back to
            // contactPhotoCache or to the provider.
            waitWriteContactPhotoCache.clear();
            ArrayList<ContentProviderOperation> tempPendingOperations = null;
            synchronized (pendingOperations) {
              // The snapshot is taken under the lock so updateContactPhoto can keep queueing while
              // applyBatch runs outside it.
              tempPendingOperations = (ArrayList<ContentProviderOperation>) pendingOperations.clone();
              pendingOperations.clear();
            }
            ctx.getContentResolver()
                .applyBatch(ContactsContract.AUTHORITY, tempPendingOperations);
            tempPendingOperations.clear();
            LogApi.d(TAG, "writeContactPhoto applyBatch update contact photo");
          } catch (Exception e3) {
            LogApi.e(TAG, "writeContactPhoto applyBatch update contact photo exception " + e3);
          }
          isIdle2Write = Boolean.valueOf(true);
          // Operations queued between the snapshot and the idle reset are picked up here, so none
          // are left waiting without a timer.
          synchronized (pendingOperations) {
            if (!pendingOperations.isEmpty()) {
              writeContactPhoto();
            }
          }
          // Each round creates its own Timer, which is cancelled after its single task so its
          // thread ends.
          photoTimer.cancel();
        }
      }, (long)10000);
    }
  }

  /**
   * Fills in search keys for each entry. A Chinese name equal to its sort key is skipped entirely.
   * Other Chinese names are marked Chinese, and non-Chinese names get a digit form of their
   * lowercased text. Then brief and full spellings, the pinyin list and their digit forms are
   * derived from the sort key and name. A StringIndexOutOfBoundsException only stops the current
   * entry, and the loop goes on with the next one.
   */
  public void addContactsOtherInfo(List<ContactsInfo> allContactList) {
    if (null == allContactList) {
      LogApi.e(TAG, "addContactsOtherInfo: allContactList is null.");
      return;
    }
    int allContactListSize = allContactList.size();
    for (int a = 0; a < allContactListSize; a++) {
      // (fp = fulspell; bp = brispell(acronym); pn = phoneNumber; pyn =
      // PinyinNum; In = translation)
      if (ContactToolsUtil.isContainChinese(allContactList.get(a).getName_info())) {
        if (allContactList.get(a).getName_info()
            .equals(allContactList.get(a).getSortkey_info())) {
          continue;
        } else {
          allContactList.get(a).setChinese(true);
        }
      } else {
        allContactList.get(a).setNameToNum(ContactToolsUtil.getStringNum(allContactList.get(a)
            .getName_info().toLowerCase(Locale.getDefault())));
      }

      try {
        allContactList.get(a).setBriSp_info(
          ContactToolsUtil.getContactBriefSpell(allContactList.get(a).getSortkey_info(), allContactList.get(a).getName_info()));
        allContactList.get(a).setFulSp_info(
          ContactToolsUtil.getContactFullSpell(allContactList.get(a).getSortkey_info(), allContactList.get(a).getName_info()));
        allContactList.get(a).setPingyin(
          ContactToolsUtil.getPingYinList(allContactList.get(a).getSortkey_info(), allContactList.get(a).getName_info()));
        allContactList.get(a).setBriSpToNum(
          ContactToolsUtil.getStringNum(allContactList.get(a).getBriSp_info()));
        allContactList.get(a).setFulSpToNum(
          ContactToolsUtil.getStringNum(allContactList.get(a).getFulSp_info()));
        allContactList.get(a).setPyNumber(
          ContactToolsUtil.getPinYinListNum(allContactList.get(a).getPingyin()));
      } catch (StringIndexOutOfBoundsException e) {
        LogApi.e(TAG, "addContactsOtherInfo(): StringIndexOutOfBoundsException: " + e.getMessage());
      }
    }
  }

  public void clearStrangerPhotoCache() {
    this.strangerPhotoCache.clear();
  }

  public void deleteContact(long contactId) {
    // Deletes the aggregated contact row; the number of rows deleted is only logged, and no index
    // is touched here.
    Uri uri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactId + "");
    int delete = ctx.getContentResolver().delete(uri, null, null);
    LogApi.d(TAG, "deleteContact result:" + delete);
  }

  /**
   * Same result as getContactList with no filter, but it asks only for the five columns used and
   * looks up the column indexes once before the loop.
   */
  public List<_ContactSummary> getAllContactList() {
    List<_ContactSummary> result = new ArrayList();
    Cursor cContacts = this.ctx.getContentResolver().query(
      Contacts.CONTENT_URI,
      new String[] {
        Contacts._ID,
        Contacts.PHOTO_ID,
        Contacts.HAS_PHONE_NUMBER,
        Contacts.DISPLAY_NAME,
        Contacts.SORT_KEY_PRIMARY
      },
      null, null, Contacts.SORT_KEY_PRIMARY + " asc");
    try {
      if ((cContacts != null) && cContacts.moveToFirst()) {
        int idCol = cContacts.getColumnIndex(Contacts._ID);
        int photoIdCol = cContacts.getColumnIndex(Contacts.PHOTO_ID);
        int nameCol = cContacts.getColumnIndex(Contacts.DISPLAY_NAME);
        int sortKeyCol = cContacts.getColumnIndex(Contacts.SORT_KEY_PRIMARY);
        int phoneCol = cContacts.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        do {
          _ContactSummary contact = new _ContactSummary();
          Long contactId = cContacts.getLong(idCol);
          contact.setContactId(contactId);
          contact.setPhotoId(cContacts.getLong(photoIdCol));
          String displayName = cContacts.getString(nameCol);
          if (TextUtils.isEmpty(displayName)) {
            displayName = "";
          }
          contact.setDisplayName(displayName);
          String sortKey = cContacts.getString(sortKeyCol);
          if (!TextUtils.isEmpty(sortKey)) {
            contact.setSortkey(sortKey);
          } else {
            contact.setSortkey("");
          }
          boolean isHaveNumber = HAS_PHONE_NUMBER == cContacts.getInt(phoneCol);
          BuddyInfo buddyInfo = isHaveNumber ? CapqUtil.getInstance().getBuddyInfo(contactId)
                  : CapqUtil.getInstance().getInvalidBuddyInfo();
          contact.setRcsUser(buddyInfo.isRcsUser());
          contact.setStatus(buddyInfo.getStatus());
          contact.setNote(buddyInfo.getNote());
          contact.setDomains(buddyInfo.getDomains());
          result.add(contact);
        } while (cContacts.moveToNext());
      }
    } finally {
      if (cContacts != null) {
        cContacts.close();
      }
    }

    return result;
  }

  /**
   * Builds one ContactsInfo per phone row, not per contact, so a contact with two numbers appears
   * twice. Spaces and hyphens are removed and a null number becomes "": for example "+1 555-0100"
   * becomes "+15550100". The photo id is read as an int.
   */
  public List<ContactsInfo> getAllContactsList() {
    List<ContactsInfo> contactsInList = new ArrayList<>();

    String[] projection = {
      Phone.CONTACT_ID,
      Phone.DISPLAY_NAME,
      Phone.SORT_KEY_PRIMARY,
      Phone.PHOTO_ID,
      Phone.NUMBER
    };
    Cursor phones = this.ctx.getContentResolver().query(Phone.CONTENT_URI, projection, null, null,
      Phone.SORT_KEY_PRIMARY + " asc");
    try {
      if (phones != null) {
        if (phones.moveToFirst()) {
          do {
            String number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            ContactsInfo contactInfo = new ContactsInfo(
                phones.getLong(phones.getColumnIndex(Phone.CONTACT_ID)),
                (number == null ? "" : number).replace(" ", "")
                    .replace("-", ""),
                phones.getString(phones.getColumnIndex(Phone.SORT_KEY_PRIMARY)),
                phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME)),
                phones.getInt(phones.getColumnIndex(Phone.PHOTO_ID)));
            contactsInList.add(contactInfo);
          } while (phones.moveToNext());
        }
      }
    } finally {
      if (phones != null) {
        phones.close();
      }
    }

    return contactsInList;
  }

  /**
   * On the first call, or while the preference is still true, the favorites table is seeded from
   * starred contacts, limited to maxNumber, and the flag is saved with commit, which writes
   * synchronously. Each stored favorite id is then looked up in the contacts table; an id whose
   * contact no longer exists is deleted from the favorites table instead of being returned. Unlike
   * the other list methods, domains are not set on these summaries.
   */
  public List<_ContactSummary> getAllFavoriteContactList(int maxNumber) {
    SharedPreferences pref = ctx.getSharedPreferences("setting_config", 0);
    boolean bNeedInit = pref.getBoolean(IS_NEED_INIT_FAVORITES, true);
    if (bNeedInit) {
      initFavoriteContact(maxNumber);
      pref.edit().putBoolean(IS_NEED_INIT_FAVORITES, false).commit();
    }
    List<_ContactSummary> result = new ArrayList<>();
    ContentResolver resolver = ctx.getContentResolver();
    Cursor cursor =
      FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI, null, null, null, null);
    try {
      if ((cursor != null) && cursor.moveToFirst()) {
        do {
          Long contactId = cursor.getLong(cursor.getColumnIndex("ContactId"));
          Cursor cursor1 = resolver.query(Contacts.CONTENT_URI, null, "_id=?",
            new String[]{Long.toString(contactId)}, "sort_key asc");
          try {
            if ((cursor1 != null) && (cursor1.getCount() > 0)) {
              cursor1.moveToFirst();
              _ContactSummary contact = new _ContactSummary();
              contact.setContactId(contactId);
              contact.setPhotoId(cursor1.getLong(cursor1.getColumnIndex("photo_id")));
              String displayName = cursor1.getString(cursor1.getColumnIndex("display_name"));
              boolean isHaveNumber = 1 == cursor1.getInt(cursor1.getColumnIndex("has_phone_number"));
              if (TextUtils.isEmpty(displayName)) {
                displayName = "";
              }
              contact.setDisplayName(displayName);
              String sortKey = cursor1.getString(cursor1.getColumnIndex("sort_key"));
              if (!TextUtils.isEmpty(sortKey)) {
                contact.setSortkey(sortKey);
              } else {
                contact.setSortkey("");
              }
              // A contact without phone numbers gets CapqUtil's invalid buddy info, so it is
              // listed but never marked as an RCS user.
              BuddyInfo buddyInfo = isHaveNumber ? CapqUtil.getInstance().getBuddyInfo(contactId)
                  : CapqUtil.getInstance().getInvalidBuddyInfo();
              contact.setRcsUser(buddyInfo.isRcsUser());
              contact.setStatus(buddyInfo.getStatus());
              contact.setNote(buddyInfo.getNote());
              result.add(contact);
            } else {
              FavoriteDbManager.delete(FavoriteDbManager.CONTENT_URI, "ContactId=?",
                      new String[]{Long.toString(contactId)});
              LogApi.d(TAG, "HRCS , getAllFavoriteContactList delete contactId = " + Long.toString(contactId));
            }
          } finally {
            if (cursor1 != null) {
              cursor1.close();
            }
          }
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  public List<_ContactSummary> getAllOnlineContactList() {
    return getContactList(ONLINE);
  }

  /**
   * Returns the formatted number of every phone row for the contact in sort-key order; a contact
   * with no rows gives an empty list.
   */
  public List<String> getAllPhoneNumberByContactId(long contactIds) {
    List<String> allPhoneNumber = new ArrayList<>();
    Cursor numberCursors = ctx.getContentResolver().query(
      Phone.CONTENT_URI,
      new String[] {
        Phone.NUMBER
      },
      "contact_id" + "=" + contactIds,
      null,
      Phone.SORT_KEY_PRIMARY + " asc");
    try {
      if ((numberCursors != null) && numberCursors.moveToFirst()) {
        do {
          String phoneName=numberCursors.getString(0);
          allPhoneNumber.add(PhoneUtils.phoneNumFomat(phoneName));
        } while (numberCursors.moveToNext());
      }
    } finally {
      if (numberCursors != null) {
        numberCursors.close();
      }
    }

    return allPhoneNumber;
  }

  /**
   * Copies the list under mLock so callers can iterate without holding it; the BO_Phone objects
   * inside are the same ones held in phonesHash.
   */
  public List<BO_Phone> getAllPhones() {
    List<BO_Phone> phones = new ArrayList<>();
    synchronized (mLock) {
      phones.addAll(phonesList);
    }
    return phones;
  }

  public List<_ContactSummary> getAllRCSContactList() {
    return getContactList(RCS);
  }

  /**
   * Keeps phones from a snapshot whose capability exists and whose RCS type is neither 3 nor 255,
   * and attaches the capability and presence to them. These BO_Phone objects are shared with the
   * indexes, so clearing their search info and setting capability and presence changes the cached
   * objects too.
   */
  public List<BO_Phone> getAllRCSPhones() {
    List<BO_Phone> phoneList = new ArrayList();
    List<BO_Phone> phones = new ArrayList<>();
    synchronized (mLock) {
      phones.addAll(phonesList);
    }
    for (BO_Phone phone : phones) {
      phone.clearSearchMatchInfo();
      String strNumber = phone.getNumber();
      String pcOnlyUri = PhoneUtils.getOnlyUri(strNumber);
      if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
        continue;
      }
      BO_Capability boCapability = CapabilityApi.getInstance(ctx).getCapabilities().get(pcOnlyUri);
      if ((boCapability != null) && (boCapability.getRCSType() != 3 && boCapability
        .getRCSType() != 255)) {
        BO_Pres boPres =
          PresAllInfo.transferToPres(CapabilityApi.getInstance(ctx).getPres().get(pcOnlyUri));
        phone.setCapability(boCapability);
        phone.setPres(boPres);
        phoneList.add(phone);
      } else {
          LogApi.d(TAG, "getAllRCSPhones boCapability(" + strNumber + ") is null or is not rcs user, pcOnlyUri = " + pcOnlyUri);
      }
    }
    return phoneList;
  }

  /**
   * Reads the display name first, then walks every data row of the contact and picks fields by
   * mimetype. Finally addPhones adds the phone rows. The name parts and sort key are taken only
   * from a name row whose data1 equals the display name. Postal, organization, note and photo
   * fields come from whichever row of that type is read last.
   */
  public BO_Contact getContactDetails(long contactId) {
    BO_Contact boContact = new BO_Contact();
    boContact.setId(contactId);
    Cursor infoCursor = null;
    String displayName = null;
    Cursor cursor = null;
    try {
      cursor = this.ctx.getContentResolver().query(
        Contacts.CONTENT_URI,
        new String[] {
          Contacts._ID,
          Contacts.DISPLAY_NAME,
          Contacts.SORT_KEY_PRIMARY
        },
        "_id = " + contactId,
        null,
        Contacts.SORT_KEY_PRIMARY + " asc");
      if ((cursor != null) && cursor.moveToFirst()) {
        displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        if (TextUtils.isEmpty(displayName)) {
          displayName = "";
        }
      }
    } catch (Exception e) {
      LogApi.e(TAG, "getContactDetails Exception " + e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    boContact.setDisplayName(displayName);
    try {
      infoCursor = this.ctx.getContentResolver().query(
        Data.CONTENT_URI,
        null,
        "contact_id=?",
        new String[] {
          "" + contactId
        },
        "contact_id");
      if ((infoCursor != null) && infoCursor.moveToFirst()) {
        do {
          // The favorites lookup is repeated for every data row and always gives the same value
          // for this contact.
          boContact.setStarred(isStarred(contactId));
          String type = infoCursor.getString(infoCursor.getColumnIndex("mimetype"));
          if ("vnd.android.cursor.item/name".equals(type)) {
            String contactName = infoCursor.getString(infoCursor.getColumnIndex("data1"));
            if ((displayName != null) && (displayName.equals(contactName))) {
              String sortKey = infoCursor.getString(infoCursor.getColumnIndex("sort_key"));
              String firstName = infoCursor.getString(infoCursor.getColumnIndex("data2"));
              String lastName = infoCursor.getString(infoCursor.getColumnIndex("data3"));
              String middleName = infoCursor.getString(infoCursor.getColumnIndex("data5"));
              if (TextUtils.isEmpty(sortKey)) {
                sortKey = "";
              }
              boContact.setSortkey(sortKey);
              boContact.setFirstName(firstName);
              boContact.setLastName(lastName);
              boContact.setMiddleName(middleName);
            }
          } else if ("vnd.android.cursor.item/email_v2".equals(type)) {
            // Emails are stored under their data2 type value, so for two emails of the same type,
            // the one read later is kept.
            boContact.getEmails().put(infoCursor.getString(infoCursor.getColumnIndex("data2")),
                infoCursor.getString(infoCursor.getColumnIndex("data1")));
          } else if ("vnd.android.cursor.item/postal-address_v2".equals(type)) {
            boContact.setStreet(infoCursor.getString(infoCursor.getColumnIndex("data4")));
            boContact.setCity(infoCursor.getString(infoCursor.getColumnIndex("data7")));
            boContact.setState(infoCursor.getString(infoCursor.getColumnIndex("data8")));
            boContact.setPostcode(infoCursor.getString(infoCursor.getColumnIndex("data9")));
            boContact.setCountry(infoCursor.getString(infoCursor.getColumnIndex("data10")));
          } else if ("vnd.android.cursor.item/organization".equals(type)) {
            boContact.setOrganise(infoCursor.getString(infoCursor.getColumnIndex("data1")));
            boContact.setOrganiseTitle(infoCursor.getString(infoCursor.getColumnIndex("data4")));
          } else if ("vnd.android.cursor.item/note".equals(type)) {
            boContact.setRemarks(infoCursor.getString(infoCursor.getColumnIndex("data1")));
          } else if ("vnd.android.cursor.item/photo".equals(type)) {
            boContact.setPhotoPath(infoCursor.getString(infoCursor.getColumnIndex("photo_id")));
          }
        } while (infoCursor.moveToNext());
      }
      // Runs even when the contact has no data rows, since addPhones queries the phone table on
      // its own.
      addPhones(boContact);
    } catch (RuntimeException e3) {
      LogApi.e(TAG, "RuntimeException:" + e3);
    } catch (Exception e2) {
      LogApi.e(TAG, "getContactDetails Exception2 " + e2);
    } finally {
      if (infoCursor != null) {
        infoCursor.close();
      }
    }
    return boContact;
  }

  /**
   * Returns the live index, not a copy; callers see later phonesChange updates and can change the
   * shared state.
   */
  public ConcurrentHashMap<Long, ArrayList<Long>> getContactIdHash() {
    return contactIdHash;
  }

  /**
   * The count(0) projection makes the favorites store count its rows in a single result column.
   */
  public int getFavoriteCount() {
    Cursor cursor = FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI,
                                            new String[] {"count(0)"}, null, null, null);
    int count = 0;
    try {
        if ((cursor != null) && cursor.moveToFirst()) {
          count = cursor.getInt(0);
        }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return count;
  }

  /**
   * Attaches presence and a checked capability to boPhone. The extracted number gets a country
   * code added when it starts with "00" or "+00", or when the login country is RUSS. For a number
   * that then starts with "+", the capability is attached only when its extracted SIP number
   * equals it; otherwise the capability is set to null. If no capability or SIP number exists,
   * boPhone keeps whatever capability it had. Other numbers receive the URI's capability, which
   * may be null.
   */
  public BO_Phone getPhoneInfoByCountryCodeNumber(BO_Phone boPhone, String number,
      String pcOnlyUri) {
    String addCountryCodeNumber = PhoneUtils.extractNumberFromNumber(number);
    if (addCountryCodeNumber == null) {
      return boPhone;
    }
    if (addCountryCodeNumber.startsWith("00")
        || addCountryCodeNumber.startsWith("+00")
        || LoginApi.getCountry() == LoginApi.Country.RUSS.getValue()){
      addCountryCodeNumber = CountryCodeUtil.addCountryCodeToNumber(addCountryCodeNumber);
    }

    PresAllInfo presAllInfo = CapabilityApi.getInstance(ctx).getPres().get(pcOnlyUri);
    BO_Pres boPres = PresAllInfo.transferToPres(presAllInfo);
    boPhone.setPres(boPres);

    LogApi.d(TAG, "getPhoneInfoByCountryCodeNumber pcOnlyUri : " + pcOnlyUri
      + ", number: " + number
      + ",addCountryCodeNumber: " + addCountryCodeNumber);

    if (addCountryCodeNumber.startsWith("+")) {
      BO_Capability capability = CapabilityApi.getInstance(ctx).getCapabilities().get(pcOnlyUri);
      if (capability != null) {
        String sipNumber = capability.getSipNumber();
        LogApi.d(TAG, "getPhoneInfoByCountryCodeNumber, " + "sipNumber: " + sipNumber);
        if (sipNumber != null) {
          String extractNumberFromNumber = PhoneUtils.extractNumberFromNumber(sipNumber);
          if (addCountryCodeNumber.equals(extractNumberFromNumber)) {
            LogApi.d(TAG, "boCapability is null? "
                + (capability == null) );
            boPhone.setCapability(capability);
          } else {
            boPhone.setCapability(null);
          }
        }
      }
    } else {
      BO_Capability boCapability = CapabilityApi.getInstance(ctx).getCapabilities().get(pcOnlyUri);
      LogApi.d(TAG, "boCapability is null? "
          + (boCapability == null));
      boPhone.setCapability(boCapability);
    }

    return boPhone;
  }

  /**
   * Resolves a number to a BO_Phone in three steps: the URI index, then, when neither UCE nor EAB
   * presence is on, a LIKE query on the provider, and otherwise the stranger and recommendation
   * path. Chatbot service ids keep their URI as the number instead of being formatted. A blank
   * number or a blank URI returns null before any lookup.
   */
  public BO_Phone getPhoneInfoByNumber(String number, boolean hasDisplayname) {
    String tempNumber;
    if (number == null || number.trim().equals("")) {
      return null;
    }
    String pcOnlyUri = PhoneUtils.getOnlyUri(number);

    if (!MessageUtil.isChatbotServiceId(number)) {
      tempNumber = PhoneUtils.phoneNumFomat(number);
    } else {
      tempNumber = pcOnlyUri;
    }

    if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
      // pcOnlyUri format error, should not save this public user info
      LogApi.d(TAG, "getPhoneInfoByNumber number is null, number = " + tempNumber + ", pcOnlyUri = " + pcOnlyUri);
      return null;
    }

    LogApi.i(TAG, "getPhoneInfoByNumber pcOnlyUri : " + pcOnlyUri
      + ", number: " + tempNumber);

    BO_Phone boPhone = null;

    ArrayList<Long> uriArray = uriHash.get(pcOnlyUri);
    if (uriArray == null || uriArray.size() == 0) {
      // With UCE or EAB presence on, no local query is made, so boPhone stays null and the number
      // is handled by getStrangeInfoByNumber.
      if (bPresenceUceOn || bPresenceEabOn) {
        // joyn UCE
      } else {
        StringBuilder sb = new StringBuilder("data1").append(LIKE_VALUE);
        Cursor cursor = null;
        try {
          cursor = this.ctx.getContentResolver().query(
            Phone.CONTENT_URI,
            new String[] {
              Phone._ID,
              Phone.CONTACT_ID,
              Phone.DISPLAY_NAME,
              Phone.NUMBER,
              Phone.TYPE,
              Phone.RAW_CONTACT_ID,
              Phone.PHOTO_ID,
              Phone.SORT_KEY_PRIMARY
            },
            sb.toString(),
            new String[] {
              ESPACE_VALUE + pcOnlyUri
            },
            Phone.SORT_KEY_PRIMARY + " asc");

          if ((cursor != null) && cursor.moveToFirst()) {
            int idCol = cursor.getColumnIndex(Phone._ID);
            int contactIdCol = cursor.getColumnIndex(Phone.CONTACT_ID);
            int rawContactIdCol = cursor.getColumnIndex(Phone.RAW_CONTACT_ID);
            int nameCol = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            int phoneCol = cursor.getColumnIndex(Phone.NUMBER);
            int typeCol = cursor.getColumnIndex(Phone.TYPE);
            int sortKeyCol = cursor.getColumnIndex(Phone.SORT_KEY_PRIMARY);
            int photoIdCol = cursor.getColumnIndex(Phone.PHOTO_ID);
            long id = cursor.getLong(idCol);
            long contactId = cursor.getLong(contactIdCol);
            long rawContactId = cursor.getLong(rawContactIdCol);
            String name = cursor.getString(nameCol);
            tempNumber = PhoneUtils.phoneNumFomat(cursor.getString(phoneCol));
            int type = cursor.getInt(typeCol);
            String sortKey = cursor.getString(sortKeyCol);
            long photoId = cursor.getLong(photoIdCol);

            boPhone = new BO_Phone(id, contactId, rawContactId, tempNumber, name, type,
                  sortKey, photoId);
          }
        } catch (SQLiteException e) {
          LogApi.e(TAG, "getPhoneInfoByNumber SQLiteException");
        } catch (IllegalArgumentException e2) {
          LogApi.e(TAG, "getPhoneInfoByNumber IllegalArgumentException");
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
    } else {
      // Only the first phone id indexed under the URI is used, even when several contacts share
      // the number.
      Long idTmp = uriArray.get(0);
      if (idTmp == null) {
        LogApi.d(TAG, "getPhoneInfoByNumber idTmp is null.");
        return null;
      }
      long id = (long)idTmp;
      boPhone = phonesHash.get(id);

      // An id in uriHash without a matching phonesHash entry returns null here rather than falling
      // through to the stranger lookup.
      if (boPhone == null) {
        LogApi.d(TAG, "getPhoneInfoByNumber from uriHash failed, number = " + tempNumber + ", pcOnlyUri = " + pcOnlyUri);
        return null;
      }
    }

    BO_Phone phone;
    if (boPhone != null) {
      //Convert invalid country codes to valid country codes
      phone = getPhoneInfoByCountryCodeNumber(boPhone, tempNumber, pcOnlyUri);
    } else {
      phone = getStrangeInfoByNumber(tempNumber, hasDisplayname);
    }

    return phone;
  }

  /**
   * Returns the live map shared with the observer updates, not a copy.
   */
  public ConcurrentHashMap<Long, BO_Phone> getPhonesHash() {
    return phonesHash;
  }

  /**
   * The sign of the id chooses the source: positive ids are contacts, and zero or negative ids are
   * strangers resolved through CapabilityApi.
   */
  public Bitmap getPhoto(long contactId) {
    Bitmap bitmap = null;
    if (contactId > 0) {
      bitmap = this.getContactPhoto(contactId);
    } else {
      bitmap = this.getStrangerPhoto(contactId);
    }
    LogApi.d(TAG, "getPhoto contactId = " + contactId + " bitmap = " + bitmap);
    return bitmap;
  }

  public String getSecretaryPhonenumber() {
    String[] number = new String[1];
    // The native call fills the first array slot, and a return value of 0 means it succeeded; any
    // other value gives null.
    if (SciCapq.getServicesNumberNative(number) == 0) {
      return number[0];
    }
    return null;
  }

  /**
   * Returns "" when the number has no URI or no presence record; otherwise returns the presence's
   * social network field, which may itself be null.
   */
  public String getSocialNetwork(String strNumber) {
    String strPhoneNumber = PhoneUtils.phoneNumFomat(strNumber);
    String pcOnlyUri = PhoneUtils.getOnlyUri(strPhoneNumber);
    if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
      return "";
    }
    PresAllInfo presAllInfo = CapabilityApi.getInstance(ctx).getPres().get(pcOnlyUri);
    if (presAllInfo == null) {
      return "";
    }
    return presAllInfo.strSocialNetwork;
  }

  /**
   * Prefers a recommendation record for the URI, turned into a BO_Phone. Without one, the number
   * is registered as a stranger and the stranger record is read back, and null is returned if it
   * is still absent. hasDisplayname false blanks the name only on the recommendation path. Both
   * paths finish in getPhoneInfoByCountryCodeNumber.
   */
  public BO_Phone getStrangeInfoByNumber(String number, boolean hasDisplayname) {
    String tempNumber;
    if (number == null || number.trim().equals("")) {
      return null;
    }

    String pcOnlyUri = PhoneUtils.getOnlyUri(number);

    if (!MessageUtil.isChatbotServiceId(number)) {
      tempNumber = PhoneUtils.phoneNumFomat(number);
    } else {
      tempNumber = pcOnlyUri;
    }

    LogApi.d(TAG, "getStrangeInfoByNumber,number = " + tempNumber + ", pcOnlyUri = "
      + pcOnlyUri);

    BO_Recommend boRecommend = CapabilityApi.getInstance(ctx).getRecommends().get(pcOnlyUri);
    if (boRecommend == null) {
      CapabilityApi.getInstance(ctx).addStranger(tempNumber);
      BO_Phone boPhone = CapabilityApi.getInstance(ctx).getStranger().get(pcOnlyUri);
      if (boPhone == null) {
        LogApi.d(TAG, "getStrangeInfoByNumber boPhone is null, " + "number = " + tempNumber + ", "
          + "pcOnlyUri = " + pcOnlyUri);
        return null;
      }
      return getPhoneInfoByCountryCodeNumber(boPhone, tempNumber, pcOnlyUri);
    }
    BO_Phone phone = BO_Recommend.transferToPhone(boRecommend);
    if (!hasDisplayname) {
      phone.setDisplayname("");
    }
    return getPhoneInfoByCountryCodeNumber(phone, tempNumber, pcOnlyUri);
  }

  public ConcurrentHashMap<String, ArrayList<Long>> getUriHash() {
    return uriHash;
  }

  /**
   * Returns the live list that phonesChange fills and the observer task clears, not a copy.
   */
  public List<String> getaddphonelist() {
    return addphonelist;
  }

  /**
   * Maps each requested number to the display name of the first cached phone that compareUri
   * matches. Numbers without a match are left out, and duplicates in phoneList give one key. Each
   * number is compared against the whole snapshot, so the work grows with both list sizes.
   */
  public HashMap<String, String> lookupPhonesName(List<String> phoneList) {
    HashMap<String, String> nameMap = new HashMap<>();
    List<BO_Phone> phones = new ArrayList<>();
    synchronized (mLock) {
      phones.addAll(phonesList);
    }
    if (phoneList == null) {
      LogApi.e(TAG, "lookupPhonesName invalid param " );
      return nameMap;
    }
    for (String phone:phoneList) {
      try {
        for (BO_Phone phoneName : phones) {
          if (PhoneUtils.compareUri(phone, phoneName.getNumber())) {
            nameMap.put(phone, phoneName.getDisplayname());
            break;
          }
        }
      } catch (Exception e) {
        LogApi.e(TAG, "lookupPhonesName Exception " + e);
      }
    }
    phones.clear();
    return nameMap;
  }

  public void registerPhoneObserver() {
    // The constructor already registers this observer, so this is meant to pair with
    // unregisterPhoneObserver.
    ctx.getContentResolver().registerContentObserver(Phone.CONTENT_URI, false, mPhoneObserver);
  }

  /**
   * The sign of the id picks the cache, matching getPhoto: positive ids leave the contact cache,
   * and others leave the stranger cache.
   */
  public void releaseSpecialImageCache(long contactId) {
    if (contactId > 0) {
      synchronized (contactPhotoCache) {
        contactPhotoCache.remove(contactId);
      }
    } else {
      strangerPhotoCache.remove(contactId);
    }
  }

  /**
   * A null or blank query returns every contact; anything else is handled by SearchHelper.
   */
  public List<_ContactSummary> search(String content) {
    if (content == null || content.trim().equals("")) {
      return getAllContactList();
    }
    SearchHelper searcher = new SearchHelper(ctx);
    return searcher.searchContact(content);
  }

  public List<_ContactSummary> searchAllContact(String content) {
    return search(content);
  }

  /**
   * Intersects search results with the favorites, keeping the favorites' order. It passes
   * Integer.MAX_VALUE so that a first-time seed copies every starred contact.
   */
  public List<_ContactSummary> searchFavoritesContact(String content) {
    List<_ContactSummary> contacts = search(content);
    List<_ContactSummary> favoriteContacts = new ArrayList<>();
    List<_ContactSummary> favorites = getAllFavoriteContactList(Integer.MAX_VALUE);
    for (_ContactSummary boContact : favorites) {
      for (_ContactSummary boContact1 : contacts) {
        if (boContact.getContactId() == boContact1.getContactId()) {
          favoriteContacts.add(boContact1);
        }
      }
    }
    return favoriteContacts;
  }

  /**
   * Keeps RCS users whose status is 0, the same test getContactList uses for ONLINE.
   */
  public List<_ContactSummary> searchOnlineContact(String content) {
    List<_ContactSummary> RCSContacts = search(content);
    List<_ContactSummary> onlineContacts = new ArrayList();
    for (int i = 0; i < RCSContacts.size(); i++) {
      if (RCSContacts.get(i).isRcsUser() &&
        RCSContacts.get(i).getStatus() == 0) {
        onlineContacts.add(RCSContacts.get(i));
      }
    }
    return onlineContacts;
  }

  /**
   * Attaches the current capability and presence, either of which may be null, to every phone
   * SearchHelper finds; no phone is filtered out.
   */
  public List<BO_Phone> searchPhone(String content) {
    List<BO_Phone> phoneList = new ArrayList();
    SearchHelper searcher = new SearchHelper(ctx);
    List<BO_Phone> phones = searcher.searchPhone(content);
    for (BO_Phone phone : phones) {
      String pcOnlyUri = PhoneUtils.getOnlyUri(phone.getNumber());
      BO_Capability boCapability = CapabilityApi.getInstance(ctx).getCapabilities().get(pcOnlyUri);
      BO_Pres boPres =
        PresAllInfo.transferToPres(CapabilityApi.getInstance(ctx).getPres().get(pcOnlyUri));
      phone.setCapability(boCapability);
      phone.setPres(boPres);
      phoneList.add(phone);
    }
    return phoneList;
  }

  public List<_ContactSummary> searchRCSContact(String content) {
    List<_ContactSummary> searchContacts = search(content);
    List<_ContactSummary> rcsSearchs = new ArrayList();
    for (int i = 0; i < searchContacts.size(); i++) {
      if (searchContacts.get(i).isRcsUser()) {
        rcsSearchs.add(searchContacts.get(i));
      }
    }
    return rcsSearchs;
  }

  public void setFavoriteContact(long contactId, Boolean isFavorite) {
    ContentValues cvs = new ContentValues();
    cvs.put("ContactId", contactId);
    // isFavorite is unboxed here, so passing null throws a NullPointerException.
    if (isFavorite) {
      FavoriteDbManager.insert(FavoriteDbManager.CONTENT_URI, cvs);
    } else {
      FavoriteDbManager.delete(FavoriteDbManager.CONTENT_URI, "ContactId=?",
                                new String[] {Long.toString(contactId)});
    }
  }

  public void unregisterPhoneObserver() {
    ctx.getContentResolver().unregisterContentObserver(mPhoneObserver);
  }

  /**
   * Works like updateOtherContactList, with the same number-to-contact mapping and photo refresh,
   * but never removes summaries from rcsContact.
   */
  public void updateContactList(List<_ContactSummary> rcsContact, LruCache<Long, Bitmap> imagesCache, List<String> phoneList){
    if (rcsContact == null || rcsContact.isEmpty()) {
        return;
    }

    if (phoneList == null || phoneList.isEmpty()) {
        return;
    }

    HashMap<Long, BuddyInfo> contactSet = new HashMap<>();
    for (String number : phoneList) {
        String pcOnlyUri = PhoneUtils.getOnlyUri(number);

        ArrayList<Long> uriArray = uriHash.get(pcOnlyUri);
        if (uriArray == null) {
            LogApi.d(TAG, "HRCS , updateContactList uriArray is null, number = " + number);
            continue;
        }

        int size = uriArray.size();
        for (int i = 0; i < size; i++) {
            long phoneId = uriArray.get(i);
            BO_Phone boPhone = phonesHash.get(phoneId);
            if (boPhone == null) {
                continue;
            }
            long contactId = boPhone.getContact_id();
            BuddyInfo buddyInfo = CapqUtil.getInstance().getBuddyInfo(contactId);
            contactSet.put(contactId, buddyInfo);
        }
    }
    for (_ContactSummary boRCSContact : rcsContact) {
        long contactId = boRCSContact.getContactId();
        BuddyInfo buddyInfo = contactSet.get(contactId);
        if (buddyInfo == null) {
            continue;
        }

        if (imagesCache != null) {
          Bitmap bitmap = getContactPhoto(boRCSContact);
          if (bitmap != null) {
            imagesCache.put(contactId, bitmap);
          } else {
            imagesCache.remove(contactId);
          }
        }
        boRCSContact.setRcsUser(buddyInfo.isRcsUser());
        boRCSContact.setStatus(buddyInfo.getStatus());
        boRCSContact.setNote(buddyInfo.getNote());
        boRCSContact.setDomains(buddyInfo.getDomains());
    }
    contactSet.clear();
  }

  /**
   * Decodes an image file into a bitmap scaled to about 90 by 90 and assigns it to the id.
   * Positive ids get provider write operations queued for the batch timer and the image cached at
   * once. Zero or negative ids only store it in strangerPhotoCache. Returns 0 on success and 1 for
   * a blank path, a path error, a failed decode or a failed query.
   */
  public int updateContactPhoto(long contactId, String newPhotoDir) {
    int i = 1;
    if (newPhotoDir == null || newPhotoDir.trim().equals("")) {
      LogApi.d(TAG, "updateContactPhoto(" + contactId + ") newPhotoDir is null");
      return 1;
    }
    File file = new File(newPhotoDir);
    try {
      newPhotoDir = file.getCanonicalPath();
    } catch (IOException e) {
      LogApi.e(TAG, "updateContactPhoto getCanonicalPath failed");
      return 1;
    }
    LogApi.d(TAG, "updateContactPhoto:contactId = " + contactId
      + " newPhotoDir = " + newPhotoDir);
    String fileName = "";
    // Only the last path segment is kept and looked up in the app's files directory; for example
    // "/a/b/icon.png" becomes the app path plus "/files/icon.png". A slash only at index 0 keeps
    // the whole string.
    if (newPhotoDir.lastIndexOf("/") > 0) {
      fileName = newPhotoDir.substring(newPhotoDir.lastIndexOf("/") + 1);
    } else {
      fileName = newPhotoDir;
    }
    fileName = FileUtils.getAppPath(ctx) + "/files/"+ fileName;
    LogApi.d(TAG, "updateContactPhoto:filename:" + fileName);
    Bitmap image = null;
    FileInputStream isDecode = null;
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // A bounds-only decode first, so inSampleSize can be computed before the full decode opens
      // the file.
      BitmapFactory.decodeFile(fileName, options);
      options.inJustDecodeBounds = false;
      options.inSampleSize = BitmapUtils.calculateInSampleSize(options, MAX_CONTACT_IMAGE_WIDTH, MAX_CONTACT_IMAGE_HEIGHT);
      isDecode = new FileInputStream(fileName);
      image = BitmapFactory.decodeStream(isDecode, null, options);
      LogApi.d(TAG, "updateContactPhoto decodeStream bitmap:" + image);
    } catch (OutOfMemoryError e2) {
      LogApi.e(TAG, "updateContactPhoto OutOfMemoryError Exception " + e2.getMessage());
    } catch (IOException e) {
      LogApi.e(TAG, "updateContactPhoto IOException Exception " + e.getMessage());
    } finally {
      if (isDecode != null) {
        try {
          isDecode.close();
        } catch (IOException e) {
          LogApi.e(TAG, "updateContactPhoto IOException Exception " + e.getMessage());
        }
      }
    }
    if (image != null) {
      if (contactId > 0) {
        try {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // The scaled bitmap is re-encoded as PNG bytes, which go into the DATA15 column of a
          // photo data row.
          image.compress(Bitmap.CompressFormat.PNG, 100, baos);
          byte[] photoByte = baos.toByteArray();
          ContentValues result = new ContentValues();
          result.put(Data.DATA15, photoByte);
          // At most one operation per phone row of the contact. A row with a photo id updates that
          // Data row; a row without one inserts a photo row for its raw contact, once per raw contact.
          Cursor phoneCursor = ctx.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.RAW_CONTACT_ID, Phone.PHOTO_ID}, "contact_id" + "=" + contactId, null, null);
          if (phoneCursor != null) {
            try {
              if (phoneCursor.moveToFirst()) {
                int photoIdCol = phoneCursor.getColumnIndex(Phone.PHOTO_ID);
                int rawContactIdCol = phoneCursor.getColumnIndex(Phone.RAW_CONTACT_ID);
                List<Long> insertedRawContactIds = new ArrayList<>();
                do {
                  long photoId = phoneCursor.getLong(photoIdCol);
                  if (photoId > 0) {
                    Uri writeUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
                    synchronized (pendingOperations) {
                      pendingOperations.add(ContentProviderOperation.newUpdate(writeUri)
                          .withValues(result).build());
                    }
                  } else {
                    long rawContactId = phoneCursor.getLong(rawContactIdCol);
                    // Several phone rows can share one raw contact, so each raw contact gets at
                    // most one inserted photo row.
                    if (insertedRawContactIds.contains(rawContactId)) {
                      continue;
                    }
                    insertedRawContactIds.add(rawContactId);
                    result.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    result.put(Data.RAW_CONTACT_ID, rawContactId);
                    synchronized (pendingOperations) {
                      pendingOperations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                          .withValues(result).build());
                    }
                  }
                } while (phoneCursor.moveToNext());
                // Called once after all operations for this contact are queued; if a batch timer
                // is already pending, the operations simply wait for it.
                writeContactPhoto();
              }
            } finally {
              phoneCursor.close();
            }
          }
        } catch (RuntimeException e3) {
          LogApi.e(TAG, "RuntimeException: " + e3);
          return 1;
        } catch (Exception e) {
          LogApi.e(TAG, "updateContactPhoto Exception5 " + e);
          return 1;
        }

        // Cached right after queueing so getPhoto returns the new image during the 10-second delay
        // before the provider write.
        synchronized (contactPhotoCache) {
          contactPhotoCache.put(contactId, image);
        }
        waitWriteContactPhotoCache.put(contactId, image);
      } else {
        strangerPhotoCache.put(contactId, image);
      }
      i = 0;
    } else {
      LogApi.d(TAG, "updateContactPhone contactPhotoCache failed:" + contactId);
      return 1;
    }
    LogApi.d(TAG, "updateContactPhoto success:contactId:" + contactId
      + " newPhotoDir:" + newPhotoDir + " Bitmap:" + image);
    return i;
  }

  /**
   * Refreshes the list for the numbers in phoneList and removes contacts that are no longer online
   * RCS users.
   */
  public void updateOnlineContactList(List<_ContactSummary> rcsContact,
      LruCache<Long, Bitmap> imagesCache, List<String> phoneList) {
    updateOtherContactList(rcsContact, imagesCache, phoneList, ONLINE);
  }

  /**
   * Refreshes the list for the numbers in phoneList and removes contacts that are no longer RCS
   * users.
   */
  public void updateRCSContactList(List<_ContactSummary> rcsContact,
      LruCache<Long, Bitmap> imagesCache, List<String> phoneList) {
    updateOtherContactList(rcsContact, imagesCache, phoneList, RCS);
  }

  /**
   * Uses the summary's contact and photo ids; a null summary returns null.
   */
  public Bitmap getContactPhoto(_ContactSummary contact) {
    if (contact == null) {
      LogApi.d(TAG, "HRCS , getContactPhoto contact is null");
      return null;
    }
    return getContactPhoto(contact.getContactId(), contact.getPhotoId());
  }

  /**
   * Checks the same two caches in the same order as getContactPhoto(long). On a miss it reads the
   * DATA15 blob of the given photo data row and decodes it at full size. A non-positive photoId
   * returns null. The decoded bitmap is not added to any cache, so the next call reads the
   * provider again.
   */
  public Bitmap getContactPhoto(long contactId, long photoId) {
    synchronized (contactPhotoCache) {
      if (contactPhotoCache.containsKey(/* CONTACT_ID */contactId)) {
        Bitmap bitmap = contactPhotoCache.get(/* CONTACT_ID */contactId);
        if (bitmap != null) {
          if (!bitmap.isRecycled()) {
            return bitmap;
          } else {
            contactPhotoCache.remove(/* CONTACT_ID */contactId);
          }
        }
      }
    }
    Bitmap bitmap1 = this.waitWriteContactPhotoCache.get(contactId);
    if (bitmap1 != null) {
      return bitmap1;
    }
    Bitmap bitmap = null;
    if (photoId <= 0) {
      return null;
    }
    Uri photoUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoId);
    Cursor cursor = this.ctx.getContentResolver().query(photoUri, new String[] {Data.DATA15}, null, null, null);
    try {
      if (cursor != null && cursor.moveToNext()) {
        byte[] data = cursor.getBlob(0);
        if (null != data) {
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return bitmap;
  }

}
