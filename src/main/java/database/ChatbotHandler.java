package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-user capability database: the MyInfo, Capability, Presence and CapabilityContact tables of
 * CapabilityProvider and ContactProvider, FavouriteContact of FavoriteDbManager and CABContact of
 * CABContactProvider. Every table has an AUTOINCREMENT _id, so CapabilityProvider.clearTable can
 * reset its row in sqlite_sequence.
 */
public class ChatbotHandler extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    private static final String[] CREATE_TABLES = {
        "CREATE TABLE IF NOT EXISTS MyInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, sip_number TEXT,"
            + " iconPath TEXT, iconEtag TEXT, HDIconPath TEXT, HDIconEtag TEXT, nickName TEXT, homePage TEXT,"
            + " socialNetwork TEXT, note TEXT, status INTEGER)",
        "CREATE TABLE IF NOT EXISTS Capability (_id INTEGER PRIMARY KEY AUTOINCREMENT, only_number TEXT,"
            + " sip_number TEXT, iActiveStatus INTEGER, iRCSType INTEGER, iLastCheckTime INTEGER,"
            + " bIsSuptIm INTEGER, bIsSuptFt INTEGER, bIsSuptFTvHTTP INTEGER, bIsSuptIs INTEGER,"
            + " bIsSuptVs INTEGER, bIsSuptSp INTEGER, bIsSuptDp INTEGER, bIsSuptMt INTEGER, bIsSuptCs INTEGER,"
            + " bIsSuptAc INTEGER, bIsSuptVc INTEGER, bIsSuptSms INTEGER, bIsSuptLs INTEGER, bIsSuptNab INTEGER,"
            + " bIsSuptPs INTEGER, bIsSuptBarCycle INTEGER, bIsSuptPreCall INTEGER, bIsSuptShMap INTEGER,"
            + " bIsSuptShSketch INTEGER, bIsSuptPostCall INTEGER)",
        "CREATE TABLE IF NOT EXISTS Presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, only_number TEXT,"
            + " sip_number TEXT, relation INTEGER, sGroup TEXT, ideviceType INTEGER, autoDiscoveryFlag INTEGER,"
            + " iconPath TEXT, iconEtag TEXT, iconMD5 TEXT, HDIconPath TEXT, HDIconEtag TEXT, nickName TEXT,"
            + " noteName TEXT, homePage TEXT, socialNetwork TEXT, note TEXT, bRead INTEGER, userType INTEGER)",
        "CREATE TABLE IF NOT EXISTS CapabilityContact (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " only_number TEXT, contactAddress TEXT, capability INTEGER, timestamp INTEGER)",
        "CREATE TABLE IF NOT EXISTS FavouriteContact (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactId INTEGER)",
        "CREATE TABLE IF NOT EXISTS CABContact (_id INTEGER PRIMARY KEY AUTOINCREMENT, only_number TEXT,"
            + " sip_number TEXT)"
    };

    /** One handler per database file while it is in use; init() starts a new set. */
    private static final Map<String, ChatbotHandler> HANDLERS = new HashMap<>();

    private ChatbotHandler(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    /**
     * Forgets the handlers opened so far, so the next open() gives a new one. Called before a
     * user's database is opened; the caller closes the handler it held.
     */
    public static synchronized void init() {
        HANDLERS.clear();
    }

    /**
     * The handler of the database file dbName under the app's databases folder.
     */
    public static synchronized ChatbotHandler open(Context context, String dbName) {
        ChatbotHandler handler = HANDLERS.get(dbName);
        if (handler == null) {
            handler = new ChatbotHandler(context, dbName);
            HANDLERS.put(dbName, handler);
        }
        return handler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
