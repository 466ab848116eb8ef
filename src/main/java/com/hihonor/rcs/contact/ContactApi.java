/*
 * Static entry point for contact, capability and presence features, built on the system contacts
 * provider and the native SciCapq, SciCfg and SciVcard layers. init must run first: it stores the
 * Context that most other methods read, resolves the authorities of this app's providers, creates
 * the manager singletons and registers a receiver for outgoing-call and phone-state broadcasts.
 * Queries read ContactsContract rows, then merge capability and presence data from CapqUtil and
 * CapabilityApi, and convert internal BO_ objects into public types through TransferUtil.
 * Configuration and call-state calls go straight to the native layer. makeVcard builds a vCard
 * through a native handle and writes it to a timestamped file.
 */
package com.hihonor.rcs.contact;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.hihonor.rcs.contact.uce.PublishManager;
import com.hihonor.rcs.contact.uce.SubscribeManager;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.rcs.utils.CountryCodeUtil;
import com.hihonor.sci.SciCapq;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLog;
import com.hihonor.sci.SciVcard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so all callers share one Context and one registered call-state receiver;
 * the public constructor adds no state.
 */
public class ContactApi {
    public static final String PARAM_PUBLISH_STATCODE = "publish_statcode";

    public static final String PARAM_CAP_VALID = "capValid";

    public static final String PRESENCE_RULES_STAT_CODE = "PRESENCE_RULES_STAT_CODE";

    public static final String PRESENCE_RULES_BUFFID = "PRESENCE_RULES_BUFFID";

    public static final String PRESENCE_RULES_OPER_TYPE = "PRESENCE_RULES_OPER_TYPE";

    /*** Phone信息发生变化事件 */
    public static final String EVENT_PHONEINFO_CHANGED = "com.hihonor.rcs.contact.PHONEINFO_CHANGED";

    /*** 自身信息更新通知事件 */
    public static final String EVENT_MYINFO_CHANGED = "com.hihonor.rcs.capability.MYINFO_CHANGED";

    //服务器端配置类型定义
    /*** 服务端地址配置项 */
    public static final int CONFIG_MAJOR_SERVICES_NUMBER = 0;

    /*** buddy发现使用模式配置项 */
    public static final int CONFIG_MAJOR_BUDDY_DISCOVER_MODE = 1;

    /*** buddy发现用户设置配置项 */
    public static final int CONFIG_MAJOR_BUDDY_DISCOVER_USER_SET = 2;

    /*** buddy发现选取配置项 */
    public static final int CONFIG_MAJOR_BUDDY_DISCOVER_TYPE = 3;

    /*** buddy发现短信配置项 */
    public static final int CONFIG_MAJOR_BUDDY_DISCOVER_MESSAGE = 4;

    /*** Xcap配置项 */
    public static final int CONFIG_MAJOR_XCAP_TYPE = 5;

    /*** 群组服务器地址配置项 */
    public static final int CONFIG_MAJOR_GROUP_SERVER_IP = 6;

    /*** 群组服务器端口配置项 */
    public static final int CONFIG_MAJOR_GROUP_SERVER_PORT = 7;

    /*** 代理服务器地址配置项 */
    public static final int CONFIG_MAJOR_AGENT_PROXY_IP = 8;

    /*** 代理服务器端口配置项 */
    public static final int CONFIG_MAJOR_AGENT_PROXY_PORT = 9;

    /*** PRES轮询周期 */
    public static final int CONFIG_MAJOR_PRES_POLLING_PERIOD = 10;

    /*** 是否使用2G网络进行传文件 */
    public static final int CONFIG_MAJOR_FT_ON_2G = 11;

    /*** 用户能力查询间隔 */
    public static final int CONFIG_MAJOR_OPTION_QUERY_PERIOD = 12;

    /*** 用户能力查询定时器的轮询周期 */
    public static final int CONFIG_MAJOR_OPTION_POLLING_PERIOD = 13;

    /*** SIP协议"Expires"中携带的超时时长(秒) */
    public static final int CONFIG_MAJOR_OPTION_EXPIRES = 14;

    /*** 两次用户名能力查询及某些匿名查询的最小间隔时长(秒数), 用于实现对服务器的流控功能 */
    public static final int CONFIG_MAJOR_RVK_DURATION = 15;

    /*** xcap通用树路径 */
    public static final int CONFIG_MAJOR_XCAP_ROOT = 16;

    /*** whatsup查询个数配置 */
    public static final int CONFIG_MAJOR_QUERY_TIMES_PER_SECOND = 17;

    /*** 用户能力查询时候是否用活跃状态 */
    public static final int CONFIG_MAJOR_SUPPORT_ACTIVE_STATUS = 18;

    /*** 能力查询完成通过隐私开关更新活跃状态 */
    public static final int CONFIG_MAJOR_SUPPORT_PRV_ACTIVE_STATUS = 19;

    /*** 是否支持OPTION过期重订阅 */
    public static final int CONFIG_MAJOR_SUPPORT_BARCYCLE = 20;

    /*** 是否在发起或挂断CS呼叫时触发OPTIONS查询 */
    public static final int CONFIG_MAJOR_SEND_OPTIONS_ONCALL = 21;

    /*** 批量查询OPTIONS延迟秒数 */
    public static final int CONFIG_MAJOR_BATCH_QUERY_SECOND = 22;

    /*** CheckOPTION失败时是否修改状态为离线 */
    public static final int CONFIG_MAJOR_REFRESH_OFFLINE_IF_DISCED = 23;

    /**
     * Value 25 is a major config key passed unchanged to setConfig and getConfig like the keys
     * above it.
     */
    public static final int CONFIG_MAJOR_OPTION_WAIT_RSP_TMR_LEN = 25;


    /*** 默认类型 */
    public static final int CONFIG_MINOR_TYPE_DEFAULT = 0x7fffffff;

    /*** 主地址 */
    public static final int CONFIG_MINOR_MAIN_ADDR = 0;

    /*** 备地址 */
    public static final int CONFIG_MINOR_BACKUP_ADDR = 1;

    /*** 能力发现模式 - 不自动发送 */
    public static final int BUDDY_DISCOVER_MODE_VALUE_MANUAL = 0;

    /*** 能力发现模式 - CFG方式 */
    public static final int BUDDY_DISCOVER_MODE_VALUE_CFG = 1;

    /*** 能力发现模式 - TERM方式  */
    public static final int BUDDY_DISCOVER_MODE_VALUE_AUTO = 2;

    /*** 能力发现用户设置 - 手动关闭，需要用户触发 */
    public static final int BUDDY_DISCOVER_USER_SET_VALUE_MANUAL = 0;

    /*** 能力发现用户设置 - 自动关闭 */
    public static final int BUDDY_DISCOVER_USER_SET_VALUE_AUTO = 1;

    /*** 能力发现选择方式 - 能力查询 */
    public static final int BUDDY_DISCOVER_TYPE_VALUE_OPTION = 0;

    /*** 能力发现选择方式 - 短信 */
    public static final int BUDDY_DISCOVER_TYPE_VALUE_MESSAGE = 1;

    /*** 能力发现选择方式 - CAB能力发现  */
    public static final int BUDDY_DISCOVER_TYPE_VALUE_CAB = 2;

    /*** Xcap使用HTTP */
    public static final int XCAP_TYPE_VALUE_HTTP = 0;

    /*** Xcap使用HTTPS */
    public static final int XCAP_TYPE_VALUE_HTTPS = 1;

    /*** Xcap使用SVN */
    public static final int XCAP_TYPE_VALUE_SVN = 2;


    /*** RCS联系人协议 */
    public static final int USER_TYPE_RCS = 0;

    /*** RCS-E联系人协议 */
    public static final int USER_TYPE_RCS_E = 1;

    /*** 非RCS用户 */
    public static final int USER_TYPE_NOT_RCS = 255;

    /*** 显示所有联系人 */
    public static final int LIST_FILTER_ALL = 1;

    /*** 只显示RCS联系人 */
    public static final int LIST_FILTER_RCS = 2;

    /*** 只显示在线的RCS联系人 */
    public static final int LIST_FILTER_ONLINE = 3;

    //func return status
    /*** 操作成功 */
    public static final int OPERATE_SUCCESS = 0;

    /*** 操作超时 */
    public static final int OPERATE_TIMEOUT = 1;

    /*** 手机号码查询用户，不是RCS用户 */
    public static final int OPERATE_NOT_RCSUSER = 2;

    /*** 手机号码查询用户，不知是否为RCS用户，未处理完成 */
    public static final int OPERATE_UNKNOWN = 3;

    /*** 在线 */
    public static final int STAT_ONLINE = 0;

    /*** 忙碌 */
    public static final int STAT_BUSY = 1;
    /*** 离开 */
    public static final int STAT_AWAY = 2;
    /*** 通话中 */
    public static final int STAT_CALLING = 3;
    /*** 离线 */
    public static final int STAT_OFFLINE = 4;

    /*** 会议中 */
    public static final int STAT_MEETING = 5;
    /*** 请勿打扰 */
    public static final int STAT_NO_DISTURBING = 6;

    /*** 用餐 */
    public static final int STAT_REPAST = 7;
    /*** 未记录 或取不到状态 */
    public static final int STAT_UNKNOW = 255;
    //刷新离线状态事件
    public static final String EVENT_REFRESH_OFFLINE = "com.hihonor.rcs.contact.REFRESH_OFFLINE";
    // 联系人操作结果事件
    public static final String EVENT_CONTACT_OPERATE_RESULT = "com.hihonor.rcs.contact.CONTACT_OPERATE_RESULT";
    //联系人操作结果类型参数
    public static final String PARAM_OPERATE_TYPE = "CONTACT_OPERATE_TYPE";
    // 修改我的信息结果事件
    public static final String EVENT_UPDATE_MYINFO_RESULT = "com.hihonor.rcs.contact.UPDATE_MYINFO_RESULT";
    //我的信息更新, 类型参数
    public static final String PARAM_OPERATE_STATCODE = "operate_statcode";
    //更新我的信息, 类型参数
    public static final String PARAM_MYINFO_TYPE = "PARAM_MYINFO_TYPE";
    //收到他人添加为好友的请求
    public static final String EVENT_RECV_ADD_BUDDY_REQ = "com.hihonor.rcs.contact.RECV_ADD_BUDDY_REQ";
    //添加为好友的操作
    public static final String TYPE_ADD_BUDDY = "add_buddy";
    //拒绝为好友
    public static final String TYPE_REFUSE_BUDDY = "refuse_buddy";
    //删除好友操作
    public static final String TYPE_RMV_BUDDY = "rmv_buddy";
    //联系人操作事件参数
    public static final String PARAM_PHONE = "phone";
    //联系人cookie
    public static final String PARA_COOKIE = "PARA_COOKIE";
    //好友关系事件参数
    public static final String PARAM_BUDDY_URI = "PARAM_BUDDY_URI";
    //publish更新结果事件
    public static final String EVENT_PUBLISH_STATUS = "com.hihonor.rcs.contact.PUBLISH_STATUS ";
    //收到对方设置的presence rules
    public static final String EVENT_RECV_PRESENCE_RULES_RESULT = "com.hihonor.rcs.contact.RECV_PRESENCE_RULES_RESULT";
    //presence rules 的doc参数
    public static final String PARAM_PRESENCE_DOC = "presencedoc";
    //呼叫状态
    /*** 空闲状态 */
    public static final int CS_CALL_STATE_IDLE = 0;

    /*** 通话状态 */
    public static final int CS_CALL_STATE_OFFHOOK = 1;
    //视频通话能力
    public static final int CS_CALL_BOTH_SUPPORT_IS_VS_CAP = 0;
    /**
     * CS_CALL_* capability values form the range 0 to 3 that setSupIsVsCap accepts; any value
     * outside it is rejected before reaching native code.
     */
    public static final int CS_CALL_NOT_SUPPORT_IS_VS_CAP = 1;
    public static final int CS_CALL_ONLY_SUPPORT_IS_CAP = 2;
    public static final int CS_CALL_ONLY_SUPPORT_VS_CAP = 3;
    /**
     * Log tag built by joining a "Contact_" prefix with the class name.
     */
    private static final String TAG = "Contact_" + "ContactApi";
    /**
     * Used in getPhoneList to build the selection "data1 like ? ", so the number is bound as a
     * LIKE argument rather than concatenated into SQL.
     */
    private static final String LIKE_VALUE = " like ? ";
    /**
     * The HAS_PHONE_NUMBER column value that counts as having a phone; getContactSummaryList turns
     * every other value into 0.
     */
    private static final int HAS_PHONE_NUMBER = 1;
    /**
     * Name of the private SharedPreferences file that getUserPhoto reads to map a normalized
     * number to an avatar file path.
     */
    private static final String ICON_PATH = "IconPath";
    /**
     * SQL LIKE wildcard placed before the number in getPhoneList, so the match is a suffix match
     * on the stored number.
     */
    private static final String ESPACE_VALUE = "%";
    /**
     * Suffix added to the millisecond-timestamp file name that makeVcard writes.
     */
    private static String VCARD_SUFFIX_NAME = ".vcf";
    /**
     * Holds the receiver that init registers through registerCSCallStatusChangeReceiver.
     */
    private static ContactCsCallStateReceiver csCallStateReceiver = null;
    /**
     * Set only by init; every method that reads it, directly or through
     * CapabilityApi.getInstance(context), needs init to have run first, or it fails with a
     * NullPointerException.
     */
    private static Context context;

    public ContactApi() {
    }

    /*** 使用默认参数初始化 */
    public static void init(Context ctx) {
        // Default overload: isTest is true, isReceiver is false and no contact-list refresh is
        // requested.
        init(ctx, true, false, false);
    }

    public static void init(Context context, boolean isTest, boolean isReceiver) {
        init(context, isTest, isReceiver, false);
    }

    /**
     * 初始化
     *
     * @param ctx 请传入Application的Context，避免出现内存泄漏
     */
    public static void init(Context ctx, boolean isTest, boolean isReceiver, boolean refreshContactList) {
        // The context must be stored first, because setProviderAuth and the receiver registration
        // both read the static field rather than the parameter.
        context = ctx;
        // Provider authorities are resolved before any manager is created, so the managers start
        // with the authorities already set.
        setProviderAuth();
        ContactsManager.createInstance(ctx, isTest, isReceiver, refreshContactList);
        CapqUtil.createInstance(ctx);
        CapabilityApi.createInstance(ctx);
        // Registered after CapabilityApi is created and before the publish and subscribe managers;
        // it uses the stored context.
        registerCSCallStatusChangeReceiver();
        PublishManager.createInstance(ctx);
        SubscribeManager.createSubInstance(ctx);
    }

    private static void registerCSCallStatusChangeReceiver() {
        csCallStateReceiver = new com.hihonor.rcs.contact.ContactCsCallStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction("android.intent.action.PHONE_STATE");
        // RECEIVER_EXPORTED lets broadcasts from outside this app reach the receiver, which the
        // system phone-state and outgoing-call broadcasts require.
        context.registerReceiver(csCallStateReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static boolean isSupportCabDiscovery() {
        return SciCapq.supportCabDiscovery();
    }

    public static Contact getContact(String number) {
        // The lookup returns null for an unknown number. A positive contact id means the number
        // belongs to a saved contact, so the full details come from getContact(long).
        BO_Phone boPhone = ContactsManager.getInstance().getPhoneInfoByNumber(number, true);
        if (boPhone == null) {
            return null;
        } else if (boPhone.getContact_id() > 0) {
            return getContact(boPhone.getContact_id());
        } else {
            // The number has no saved contact, so a minimal Contact is built that wraps this one
            // converted Phone. Its id keeps the non-positive value from boPhone.
            Phone phone = TransferUtil.transfer2Phone(boPhone);
            if (phone == null) {
                return null;
            }
            Contact cont = new Contact();
            cont.setId(boPhone.getContact_id());
            cont.setDisplayName(phone.getDisplayname());
            List<Phone> phones = new ArrayList<>();
            phones.add(phone);
            cont.setPhones(phones);
            return cont;
        }
    }

    public static List<Recommend> getRecommendList() {
        // Each BO_Recommend is converted one to one, keeping the order CapabilityApi returns.
        List<Recommend> list = new ArrayList<Recommend>();
        List<BO_Recommend> rclist = CapabilityApi.getInstance(context).getRecommendList();
        for (BO_Recommend rc : rclist) {
            list.add(TransferUtil.transfer2Recommend(rc));
        }
        return list;
    }

    /**
     * 批量查询手机号码的显示名字
     *
     * @param uriList 号码URI列表
     * @return Key：uri，Value：显示名字。注意，只返回能查询到的结果
     */
    public static HashMap<String, String> lookupPhonesName(List<String> uriList) {
        // Delegates the batch lookup. URIs with no match are absent from the map, so callers must
        // handle missing keys.
        return ContactsManager.getInstance().lookupPhonesName(uriList);
    }

    public static List<Phone> getWhoCanSeeMeList() {
        // Same one-to-one conversion as getRecommendList, applied to the phones on the
        // who-can-see-me list.
        List<Phone> list = new ArrayList<Phone>();
        List<BO_Phone> rclist = CapabilityApi.getInstance(context).getWhoCanSeeMeList();
        for (BO_Phone rc : rclist) {
            list.add(TransferUtil.transfer2Phone(rc));
        }
        return list;
    }

    public static MyInfo getMyInfo() {
        // Only the presence part of MyInfo is filled. Each profile field goes under a fixed
        // integer key: self note 0, nickname 1, homepage 2, social network 3.
        BO_MyInfo boMyInfo = CapabilityApi.getInstance(context).getMyInfo();
        MyInfo my = new MyInfo();
        Presence presence = new Presence();
        presence.setPresToHashMap(2, boMyInfo.getHomepage());
        presence.setPresToHashMap(1, boMyInfo.getNickName());
        presence.setPresToHashMap(0, boMyInfo.getSelfNote());
        presence.setPresToHashMap(3, boMyInfo.getSocialNetwork());
        my.setMyPresence(presence);
        return my;
    }

    public static boolean isPresenceEnable() {
        // Reads display-control flag 0L from CapabilityApi and returns it as the presence-enabled
        // state.
        return CapabilityApi.getInstance(context).getDispControl(0L);
    }

    public static String getServicesNumber() {
        // A one-element array serves as an out-parameter. The native call writes the number into
        // index 0 and returns 0 on success; any other result gives null.
        String[] arrayNum = new String[1];
        int result = SciCapq.getServicesNumberNative(arrayNum);
        if (result == 0) {
            return arrayNum[0];
        }

        return null;
    }

    public static Phone getPhone(String number) {
        return TransferUtil.getPhone(number);
    }

    /*** 读取系统联系人列表，并按过滤类型筛选 */
    public static List<ContactSummary> getContactSummaryList(int type) {
        // allTime measures the whole call. prestTime adds up only the time spent in buddy-info
        // lookups, and both appear in the log line at the end.
        long allTime = System.currentTimeMillis();
        long prestTime = 0;
        List<ContactSummary> contactsList = new ArrayList<ContactSummary>();
        // Reads every aggregated contact, ordered by the primary sort key ascending, so the
        // returned list keeps that order after filtering.
        Cursor cursor =
                context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY}, null, null,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY + " asc");
        if (cursor != null) {
            try {
                // An empty cursor skips the loop and yields an empty list. Column indexes are
                // looked up once, before the row loop.
                if (cursor.moveToFirst()) {
                    int contactIdIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int photoIdIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);
                    int displaynameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int sortKeyIndex = cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY);
                    int hasPhoneIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    do {
                        ContactSummary contact = new ContactSummary();
                        Long contactId = cursor.getLong(contactIdIndex);
                        String dName = cursor.getString(displaynameIndex);
                        String sortkey = cursor.getString(sortKeyIndex);
                        int hasPhone = cursor.getInt(hasPhoneIndex);
                        // Any HAS_PHONE_NUMBER value other than 1 becomes 0.
                        hasPhone = (HAS_PHONE_NUMBER == hasPhone) ? 1 : 0;
                        contact.setContactId(contactId);
                        contact.setPhotoId(cursor.getLong(photoIdIndex));
                        // Null or empty names and sort keys are stored as "", so callers never get
                        // null for these fields.
                        dName = (TextUtils.isEmpty(dName)) ? "" : dName;
                        contact.setDisplayName(dName);
                        sortkey = TextUtils.isEmpty(sortkey) ? "" : sortkey;
                        contact.setSortkey(sortkey);
                        long start = System.currentTimeMillis();
                        // Contacts without a phone skip the per-contact lookup and get CapqUtil's
                        // invalid buddy info, which keeps the loop cheap for them.
                        CapqUtil.BuddyInfo buddyInfo =
                                (hasPhone != 0) ? CapqUtil.getInstance().getBuddyInfo(contactId) : CapqUtil.getInstance().getInvalidBuddyInfo();
                        prestTime += (System.currentTimeMillis() - start);
                        contact.setDomains(buddyInfo.getDomains());
                        contact.setRcsUser(buddyInfo.isRcsUser());
                        contact.setNote(buddyInfo.getNote());
                        // Statuses above STAT_OFFLINE (4) are reported as STAT_UNKNOW. For
                        // example, STAT_MEETING 5 becomes 255, so the summary only ever holds 0 to
                        // 4 or 255.
                        if (buddyInfo.getStatus() <= STAT_OFFLINE) {
                            contact.setStatus(buddyInfo.getStatus());
                        } else {
                            contact.setStatus(STAT_UNKNOW);
                        }

                        // A type other than the three LIST_FILTER values adds nothing, so the
                        // method returns an empty list. The online filter checks the status after
                        // the mapping above.
                        if (LIST_FILTER_ALL == type) {
                            contactsList.add(contact);
                        } else if (LIST_FILTER_RCS == type) {
                            if (contact.isRcsUser()) {
                                contactsList.add(contact);
                            }
                        } else if (LIST_FILTER_ONLINE == type) {
                            if (contact.isRcsUser() && (contact.getStatus() == STAT_ONLINE)) {
                                contactsList.add(contact);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        LogApi.d("ContactApi", "getContactSummaryList spent: " + (System.currentTimeMillis() - allTime) + ", prest_time : " + prestTime);
        return contactsList;
    }

    public static List<ContactSummary> searchContact(String input, int type) {
        // Surrounding whitespace is trimmed. A null input is passed to the search methods
        // unchanged.
        if (null != input) {
            input = input.trim();
        }
        List<ContactSummary> list = new ArrayList<ContactSummary>();
        List<_ContactSummary> _conlist = null;
        // An unknown filter type leaves _conlist null, so the method returns an empty list instead
        // of failing.
        if (type == LIST_FILTER_ALL) {
            _conlist = ContactsManager.getInstance().search(input);
        } else if (LIST_FILTER_RCS == type) {
            _conlist = ContactsManager.getInstance().searchRCSContact(input);
        } else if (LIST_FILTER_ONLINE == type) {
            _conlist = ContactsManager.getInstance().searchOnlineContact(input);
        }

        if (_conlist != null) {
            for (_ContactSummary con : _conlist) {
                list.add(TransferUtil.transfer2ContactSummary(con));
            }
        }
        return list;
    }

    public static List<Phone> searchPhone(String input, int type, boolean isFromDialPlate) {
        List<Phone> phonelist = new ArrayList<Phone>();
        List<BO_Phone> _tmpList = null;
        // Dial-plate searches use a new SearchHelper on each call; other searches use the shared
        // ContactsManager.
        if (isFromDialPlate) {
            SearchHelper mSearchHelper = new SearchHelper(context);
            _tmpList = mSearchHelper.searchInDialPlate(input);
        } else {
            _tmpList = ContactsManager.getInstance().searchPhone(input);
        }
        // Filtering follows getContactSummaryList: all, RCS users only, or RCS users whose status
        // is STAT_ONLINE. Any other type returns an empty list.
        for (BO_Phone phone : _tmpList) {
            if (LIST_FILTER_ALL == type) {
                phonelist.add(TransferUtil.transfer2Phone(phone));
            } else if (LIST_FILTER_RCS == type) {
                if (phone.isRcsUser()) {
                    phonelist.add(TransferUtil.transfer2Phone(phone));
                }
            } else if (LIST_FILTER_ONLINE == type) {
                if (phone.isRcsUser() && (phone.getStatus() == STAT_ONLINE)) {
                    phonelist.add(TransferUtil.transfer2Phone(phone));
                }
            }
        }
        // The source list is cleared only after every kept phone has been converted into the
        // separate list that is returned.
        _tmpList.clear();

        return phonelist;
    }

    public static int setConfig(int majorType, int minorType, String xmlDoc) {
        // The value is logged in full before it is stored.
        SciLog.logApi(TAG, "setConfig majorType:" + majorType + " minorType:" + minorType + " value:" + xmlDoc);
        // The value goes to CapabilityApi first and then to the native layer. Only the native
        // call's status is returned.
        CapabilityApi.setSAConfig(majorType, minorType, xmlDoc);
        return SciCapq.setCfgValueNative(majorType, minorType, xmlDoc);
    }

    public static String getConfig(int majorType, int minorType) {
        return SciCapq.getCfgValueNative(majorType, minorType);
    }

    public static List<ContactSummary> getFavoriteContactList(int type) {
        List<ContactSummary> tmpList = new ArrayList<ContactSummary>();
        List<_ContactSummary> list = ContactsManager.getInstance().getAllFavoriteContactList(type);
        for (_ContactSummary con : list) {
            tmpList.add(TransferUtil.transfer2ContactSummary(con));
        }
        return tmpList;
    }

    public static Contact getContact(long id) {
        // Builds the public Contact field by field from the detailed BO_Contact. The id passed in
        // is used as is, without checking that it exists.
        BO_Contact boContact = ContactsManager.getInstance().getContactDetails(id);
        Contact contact = new Contact();
        contact.setId(id);
        contact.setFirstName(boContact.getFirstName());
        contact.setMiddleName(boContact.getMiddleName());
        contact.setLastName(boContact.getLastName());
        contact.setDisplayName(boContact.getDisplayName());
        contact.setCity(boContact.getCity());
        contact.setCountry(boContact.getCountry());
        contact.setEmails(boContact.getEmails());
        contact.setOrganise(boContact.getOrganise());
        contact.setOrganise_title(boContact.getOrganiseTitle());
        contact.setRemarks(boContact.getRemarks());
        contact.setSortkey(boContact.getSortkey());
        contact.setStarred(boContact.getStarred());
        contact.setState(boContact.getState());
        contact.setStreet(boContact.getStreet());
        if (!TextUtils.isEmpty(boContact.getPhotoPath())) {
            // The photo path field is treated as a numeric photo id. Text that is not a number
            // makes Integer.parseInt throw NumberFormatException.
            contact.setPhotoId(Integer.parseInt(boContact.getPhotoPath()));
        }
        List<ContactInfo> phones = boContact.getPhones();
        List<Phone> p = new ArrayList<Phone>();
        // Each stored phone entry is converted together with the contact being built, and the list
        // order is kept.
        for (ContactInfo phone : phones) {
            p.add(constructPhone(phone, contact));
        }
        contact.setPhones(p);
        return contact;
    }

    public static Phone constructPhone(ContactInfo cinfo, Contact contact) {
        return TransferUtil.transfer2Phone(cinfo, contact);
    }

    public static int getFavoriteContactCount() {
        return ContactsManager.getInstance().getFavoriteCount();
    }

    public static boolean isFavoriteContact(long id) {
        // Reads the whole favorites table and compares the ContactId column row by row, so the
        // cost grows with the number of favorites.
        Cursor cur = FavoriteDbManager.query(FavoriteDbManager.CONTENT_URI, null, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    do {
                        long _id = cur.getLong(cur.getColumnIndex("ContactId"));
                        if (_id == id) {
                            // The cursor is closed before the early return, because that return
                            // bypasses the close after the try block.
                            cur.close();
                            return true;
                        }
                    } while (cur.moveToNext());
                }
            } catch (Throwable e) {
                cur.close();
                throw e;
            }
        }
        if (cur != null) {
            cur.close();
        }

        return false;
    }

    public static int deleteFavoriteContact(long id) {
        ContentValues values = new ContentValues();
        values.put("ContactId", id);

        // Deletes every favorites row whose ContactId equals the id and returns how many rows were
        // removed; an id that is not a favorite returns 0.
        return FavoriteDbManager.delete(FavoriteDbManager.CONTENT_URI, "ContactId=?", new String[]{Long.toString(id)});
    }

    public static Uri addFavoriteContact(long id) {
        ContentValues values = new ContentValues();
        values.put("ContactId", id);
        // Inserts one favorites row holding the id and returns the provider's URI for it.
        return FavoriteDbManager.insert(FavoriteDbManager.CONTENT_URI, values);
    }

    public static int deleteContact(long id) {
        // Appends the id to the aggregated-contacts URI, for example id 42 gives .../contacts/42,
        // and returns the delete count from the content resolver.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id + "");
        return context.getContentResolver().delete(contactUri, null, null);
    }


    public static List<Phone> getPhoneList(String number) {
        List<Phone> phonelist;

        phonelist = new ArrayList<Phone>();
        Phone phone = null;
        String pcOnlyUri;
        // The input is formatted and then reduced to its normalized URI. An empty result returns
        // null, not an empty list, so callers must check for both.
        number = SysApi.PhoneUtils.phoneNumFomat(number);
        pcOnlyUri = SysApi.PhoneUtils.getOnlyUri(number);
        if (pcOnlyUri == null || pcOnlyUri.trim().equals("")) {
            LogApi.d(TAG, "getPhoneList pcOnlyUri is null, number = " + number + ", pcOnlyUri = " + pcOnlyUri);
            return null;
        }

        // "data1" is the phone number column. With ESPACE_VALUE in front, the pattern "%" + uri
        // matches every stored number that ends with the normalized number, including prefixed
        // forms.
        String cmp = "data1" + LIKE_VALUE;
        Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract
                .CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY}, cmp, new String[]{ESPACE_VALUE +
                pcOnlyUri}, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " asc");

        if (phoneCursor != null) {
            try {
                if (phoneCursor.moveToFirst()) {
                    int idIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                    int contractIdIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    int dNameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int numberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int nameLabelIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                    int photoidIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                    do {
                        long id = phoneCursor.getLong(idIndex);
                        long contactId = phoneCursor.getLong(contractIdIndex);
                        String displayname = phoneCursor.getString(dNameIndex);
                        // number is reused for each row's formatted number. With no rows it still
                        // holds the formatted input, which the stranger fallback below then uses.
                        number = phoneCursor.getString(numberIndex);
                        number = SysApi.PhoneUtils.phoneNumFomat(number);
                        int type = phoneCursor.getInt(typeIndex);
                        String namelabel = phoneCursor.getString(nameLabelIndex);
                        long photoid = phoneCursor.getLong(photoidIndex);
                        // The display name is masked in the log while the number and contact id
                        // are written.
                        LogApi.d(TAG, "getPhoneList number = " + number + ", contactId = " + contactId + ", displayname = ******");
                        phone = new Phone(number);
                        phone.setId(id);
                        phone.setContactId(contactId);
                        phone.setDisplayname(displayname);
                        phone.setType(type);
                        phone.setSortkey(namelabel);
                        phone.setPhotoid(photoid);
                        // Capability and presence are looked up by the queried pcOnlyUri, not by
                        // each row's own number, so every returned row carries the same capability
                        // data.
                        BO_Capability boCapability = (BO_Capability) CapabilityApi.getInstance(context).getCapabilities().get(pcOnlyUri);
                        BO_Pres boPres = PresAllInfo.transferToPres((PresAllInfo) CapabilityApi.getInstance(context).getPres().get(pcOnlyUri));
                        phone.setCapability(TransferUtil.transfer2Capability(boCapability));
                        phone.setPres(TransferUtil.transfer2Presence(boPres, number));
                        // Without a capability record, the RCS type becomes USER_TYPE_NOT_RCS and
                        // all three status fields become STAT_UNKNOW.
                        phone.setRCSType(boCapability == null ? USER_TYPE_NOT_RCS : boCapability.getRCSType());
                        phone.setStatus(boCapability == null ? STAT_UNKNOW : CapqUtil.getInstance().getStatus(boCapability, boPres));
                        phone.setServiceStatus(boCapability == null ? STAT_UNKNOW : boCapability.getActiveStatus());
                        phone.setRealStatus(boCapability == null ? STAT_UNKNOW : boCapability.getRealStatus());
                        phonelist.add(phone);
                    } while (phoneCursor.moveToNext());
                }
            } catch (Throwable e) {
                phoneCursor.close();
                throw e;
            }

        }
        if (phoneCursor != null) {
            phoneCursor.close();
        }

        // With no matching contact row, a stranger Phone from TransferUtil is used. If that is
        // also null, the returned list is empty rather than null.
        if (phonelist.size() == 0) {
            phone = TransferUtil.getStrange(number);
            if (phone != null) {
                phonelist.add(phone);
            }
        }
        return phonelist;
    }

    /**
     * 取得联系人头像Bitmap，URI为合法的号码
     *
     * @param recipent 联系人号码
     * @return 注意，记得释放资源
     */
    public static Bitmap getUserPhoto(String recipent) {
        String path = null;//存放图像文件的路径

        // The number is normalized first, because the IconPath preferences are keyed by the
        // normalized URI.
        recipent = SciCfg.getOnlyUriNative(recipent);
        SharedPreferences sharedPre = context.getSharedPreferences(ICON_PATH, Context.MODE_PRIVATE);
        path = sharedPre.getString(recipent, null);
        if (path == null || path.length() == 0) {
            return null;
        }

        // A stored path whose file no longer exists gives null. Otherwise the caller owns the
        // returned Bitmap, as the doc comment above notes.
        if (new File(path).exists()) {
            return SysApi.BitmapUtils.createBitMap(context, path);
        } else {
            return null;
        }
    }

    private static void setProviderAuth() {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Reads the providers declared by this app's own package, so the authorities come from
            // its manifest rather than being hard-coded.
            pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = pi.providers;
            if (providers != null) {
                for (ProviderInfo pro : providers) {
                    // Class names are compared case-insensitively, and the matching provider class
                    // receives its declared authority. Undeclared providers are left unset.
                    if (CapabilityProvider.class.getName().equalsIgnoreCase(pro.name)) {
                        CapabilityProvider.setAuth(pro.authority);
                    } else if (CABContactProvider.class.getName().equalsIgnoreCase(pro.name)) {
                        CABContactProvider.setAuth(pro.authority);
                    } else if (ContactProvider.class.getName().equalsIgnoreCase(pro.name)) {
                        ContactProvider.setAuth(pro.authority);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged; the provider authorities then stay unset.
            LogApi.e(TAG, "setProviderAuth Exception " + e);
        }
    }

    public static String makeVcard(long contactId) {
        // Ids of 0 or less return null before any contact or storage access.
        if (contactId <= 0) {
            LogApi.d(TAG, "makeVcard contactId:" + contactId + ", return null");
            return null;
        }

        // The vCard is written to external storage, so an unmounted volume returns null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        Contact contact = getContact(contactId);

        List<String> mobileCallList = null;
        List<String> workCallList = null;
        List<String> homeCallList = null;
        // getVcardContactNumber always puts all three keys, possibly with empty lists, so the size
        // check always passes for a contact it returns.
        HashMap ContactNumberMap = getVcardContactNumber(contact);
        if (ContactNumberMap.size() > 0) {
            workCallList = (List) ContactNumberMap.get("WorkList");
            homeCallList = (List) ContactNumberMap.get("HomeList");
            mobileCallList = (List) ContactNumberMap.get("MobileList");
        }

        // A one-element array receives the native vCard handle. Every setInfoNative call and the
        // final save and delete use array[0].
        long[] array = {0};
        SciVcard.createNative(array);
        String str = "";
        str = contact.getFirstName();
        if (!TextUtils.isEmpty(str)) {
            // Name parts are set under info type 0 with their field labels, and the display name
            // under type 1. Empty values are skipped so the card has no blank fields.
            SciVcard.setInfoNative(array[0], 0, "FIRSTNAME", str);
        }
        str = contact.getMiddleName();
        if (!TextUtils.isEmpty(str)) {
            SciVcard.setInfoNative(array[0], 0, "MIDDLENAME", str);
        }
        str = contact.getLastName();
        if (!TextUtils.isEmpty(str)) {
            SciVcard.setInfoNative(array[0], 0, "FAMILYNAME", str);
        }
        str = contact.getDisplayName();
        if (!TextUtils.isEmpty(str)) {
            SciVcard.setInfoNative(array[0], 1, "FAMILYNAME", str);
        }
        int i;
        // Numbers are written as type 2 entries, grouped home, then cell, then work, each group in
        // the contact's phone order.
        if (homeCallList != null && homeCallList.size() > 0) {
            for (i = 0; i < homeCallList.size(); i++) {
                SciVcard.setInfoNative(array[0], 2, "HOME", homeCallList.get(i));
            }

        }

        if (mobileCallList != null && mobileCallList.size() > 0) {
            for (i = 0; i < mobileCallList.size(); i++) {
                SciVcard.setInfoNative(array[0], 2, "CELL", mobileCallList.get(i));
            }

        }

        if (workCallList != null && workCallList.size() > 0) {
            for (i = 0; i < workCallList.size(); i++) {
                SciVcard.setInfoNative(array[0], 2, "WORK", workCallList.get(i));
            }

        }

        // The file name is the current time in milliseconds plus ".vcf", for example
        // "<millis>.vcf", inside a sentVcard folder under the app's save path.
        String name = System.currentTimeMillis() + VCARD_SUFFIX_NAME;
        String path = SysApi.FileUtils.getSaveFilePath() + "/sentVcard/" + name;
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also returns false when the folder already exists, so a false result is only
            // logged and the save goes ahead.
            if (!file.getParentFile().mkdirs()) {
                LogApi.i("ContactApi", "makeVcard mkdirs");
            }
        }
        // The card is saved before the native handle is deleted. The path is returned without
        // checking the save result.
        SciVcard.saveFileNative(array[0], path);
        SciVcard.deleteNative(array[0]);
        return path;
    }

    private static HashMap getVcardContactNumber(Contact contact) {
        HashMap contactNumberMap = new HashMap();
        List<String> workList = new ArrayList<String>();
        List<String> homeList = new ArrayList<String>();
        List<String> cellList = new ArrayList<String>();
        Phone oneCall = null;
        // Sorts numbers by their ContactsContract phone type; empty numbers are dropped.
        for (int i = 0; i < contact.getPhones().size(); i++) {
            oneCall = (Phone) contact.getPhones().get(i);
            switch (oneCall.getType()) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    if (!TextUtils.isEmpty(oneCall.getNumber())) {
                        workList.add(oneCall.getNumber());
                    }
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    if (!TextUtils.isEmpty(oneCall.getNumber())) {
                        homeList.add(oneCall.getNumber());
                    }
                    break;
                // Mobile and every other type, such as fax or custom, fall into the cell list, so
                // no number is lost from the card.
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                default:
                    if (!TextUtils.isEmpty(oneCall.getNumber())) {
                        cellList.add(oneCall.getNumber());
                    }
            }
        }

        contactNumberMap.put("HomeList", homeList);
        contactNumberMap.put("WorkList", workList);
        contactNumberMap.put("MobileList", cellList);
        return contactNumberMap;
    }

    public static void destroyPres() {
        // Presence is torn down natively only when LoginApi reports presence in use; otherwise the
        // call just logs.
        if (LoginApi.getIsUsePres()) {
            LogApi.d(TAG, "destroyPres invoked");
            SciCapq.destroyPres();
        } else {
            LogApi.d(TAG, "destroyPres eab is switch off");
        }
    }

    public static void initPres() {
        // Same check as destroyPres: native presence starts only when presence is in use.
        if (LoginApi.getIsUsePres()) {
            LogApi.d(TAG, "initPres invoked");
            SciCapq.initPres();
        } else {
            LogApi.d(TAG, "initPres eab is switch off");
        }
    }

    /**
     * SIM卡发生变化时通知PublishManager
     */
    public static void onSimCardChanged(){
        PublishManager.getInstance().onSimCardChanged();
    }

    public static void refreshContactPhoto(long contactId) {
        // Drops the cached image for one contact in ContactsManager.
        ContactsManager.getInstance().releaseSpecialImageCache(contactId);
    }

    public static int setCsCallState(String strPeer, int callState) {
        LogApi.d(TAG, "setCsCallState iState = " + callState);
        // Value 1 is CS_CALL_STATE_OFFHOOK. An off-hook state with a null peer returns 1 at once,
        // without notifying the native layer.
        if (callState == 1) {
            if (strPeer == null) {
                LogApi.d(TAG, "setCsCallState no peer num in offhook state");
                return 1;
            } else   if (!TextUtils.isEmpty(strPeer)) {
                // The peer gets a country code and is then formatted before the whitelist check. A
                // non-empty number not on the whitelist returns 0 and sends no query.
                if(!CapabilityApi.numberInCapDiscoveryWhitelist(SysApi.PhoneUtils.phoneNumFomat(CountryCodeUtil.addCountryCodeToNumber(strPeer)))) {
                    LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need to send capability query, number = " + strPeer);
                    return 0;
                }
            }
            // In the off-hook state the native layer is first notified with state 0x3; a non-zero
            // result returns 1 and skips the second notification.
            if (SciCapq.notifyCsCallStateNative(strPeer, 0x3) != 0) {
                LogApi.d(TAG, "setCsCallState set outgoing fail");
                return 1;
            }
        }
        // Repeats the whitelist check for every state. For example, an off-hook whitelisted peer
        // leads to two native calls, first 0x3 and then 1, while an idle call with an empty peer
        // goes straight to the native call with 0.
        if (!TextUtils.isEmpty(strPeer)) {
            if(!CapabilityApi.numberInCapDiscoveryWhitelist(SysApi.PhoneUtils.phoneNumFomat(CountryCodeUtil.addCountryCodeToNumber(strPeer)))) {
                LogApi.d(TAG, "number is not in CapDiscoveryWhitelist, no need to send capability query, number = " + strPeer);
                return 0;
            }
        }
        return SciCapq.notifyCsCallStateNative(strPeer, callState);
    }

    public static int setSupIsVsCap(int supIsVsCap) {
        LogApi.d(TAG, "setSupIsVsCap SupIsVsCap = " + supIsVsCap);
        // Only values 0 to 3, the CS_CALL_* capability constants, reach native code. Anything
        // else, such as 4, returns 1 without any effect.
        if (supIsVsCap >= CS_CALL_BOTH_SUPPORT_IS_VS_CAP && supIsVsCap <= CS_CALL_ONLY_SUPPORT_VS_CAP) {
            return SciCapq.setSupIsVsCapNative(supIsVsCap);
        }
        return 1;
    }

    public static int setSupIsVsCheckSDP(boolean supIsCkSDP) {
        LogApi.d(TAG, "setSupIsVsCheckSDP checkSDP = " + supIsCkSDP);
        // Logs the flag and returns the native status unchanged.
        return SciCapq.setSupIsVsCheckSDPNative(supIsCkSDP);
    }
}
