// Stand-in for the contacts app's RCS capability provider (authority "com.android.contacts.rcs"), into which
// this app mirrors the RCS capabilities of the phone book's numbers: table rcs_capability, one row per
// number (only_number), with the columns of rcs.capability.CapabilityRecord.
package host;

import android.database.sqlite.SQLiteDatabase;

public class RcsCapabilityProvider extends TableProvider {
    public static final String AUTHORITY = "com.android.contacts.rcs";

    @Override
    protected void createTables(SQLiteDatabase db) {
        createTable(db, "rcs_capability", "only_number TEXT", "sip_number TEXT", "iActiveStatus INTEGER DEFAULT 0",
                "iRCSType INTEGER DEFAULT 0", "iLastCheckTime INTEGER DEFAULT 0", "iMatchNum INTEGER DEFAULT 0",
                "bIsSuptIm INTEGER DEFAULT 0", "bIsSuptFt INTEGER DEFAULT 0", "bIsSuptIs INTEGER DEFAULT 0",
                "bIsSuptVs INTEGER DEFAULT 0", "bIsSuptSp INTEGER DEFAULT 0", "bIsSuptDp INTEGER DEFAULT 0",
                "bIsSuptMt INTEGER DEFAULT 0", "bIsSuptCs INTEGER DEFAULT 0", "bIsSuptAc INTEGER DEFAULT 0",
                "bIsSuptVc INTEGER DEFAULT 0", "bIsSuptSms INTEGER DEFAULT 0", "bIsSuptLs INTEGER DEFAULT 0",
                "bIsSuptNab INTEGER DEFAULT 0", "bIsSuptPs INTEGER DEFAULT 0", "bIsSuptFTvHTTP INTEGER DEFAULT 0");
    }
}
