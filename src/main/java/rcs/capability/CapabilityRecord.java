/*
 * Holds one row of the rcs_capability table as plain fields: a phone number, a SIP number, status,
 * RCS type, last check time, fifteen support flags held as ints, and a match count. A record is
 * built either from a Cursor positioned on a row or from a Capability plus two numbers.
 * updateFromCapability can later fold in a newer Capability, and isSameAs compares two records
 * field by field. toContentValues writes the record back under the same column names the Cursor
 * constructor reads, plus iMatchNum.
 */
package rcs.capability;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.rcs.contact.Capability;
import com.hihonor.rcs.service.RcsService;

public class CapabilityRecord
{
    /**
     * Matched against the only_number column by RcsCapabilityUtil to find this record's row;
     * masked in toString.
     */
    public String onlyNumber;
    
    /**
     * Masked in toString, like onlyNumber.
     */
    public String sipNumber;
    
    /**
     * The Capability constructor always sets this to 0; only the Cursor constructor reads a stored
     * value.
     */
    public int activeStatus;

    // RCS or NON-RCS
    public int rcsType;

    // timestamp of the last capability checking
    public long lastCheckTime;

    // IM Service Support Bit
    public int supportsIm;

    // FT Service Support Bit
    public int supportsFt;

    // IS Service Support Bit
    public int supportsIs;

    // VS Service Support Bit
    public int supportsVs;

    // SP Service Support Bit
    public int supportsSp;

    // DP Service Support Bit
    public int supportsDp;

    // MT Service Support Bit
    public int supportsMt;

    // CS Service Support Bit
    public int supportsCs;

    // AC Service Support Bit
    public int supportsAc;

    // VC Service Support Bit
    public int supportsVc;

    // SMS Service Support Bit
    public int supportsSms;

    // LS Service Support Bit
    public int supportsLs;

    // NAB Service Support Bit
    public int supportsNab;

    // PS Service Support Bit
    public int supportsPs;

    // FT via Http Support Bit
    public int supportsFtViaHttp;

    /**
     * Taken from RcsService.getNumMatch() in both constructors, never from the row. It is written
     * as iMatchNum but left out of isSameAs.
     */
    public int numMatch;

    /**
     * Reads the row the cursor currently points at, so the caller must position it first;
     * RcsCapabilityUtil calls moveToFirst before this. A null cursor returns early, leaving both
     * strings null and every number 0.
     */
    public CapabilityRecord(Cursor cursor)
    {
        if (cursor == null)
        {
            return;
        }

        onlyNumber = cursor.getString(cursor.getColumnIndex("only_number"));
        sipNumber = cursor.getString(cursor.getColumnIndex("sip_number"));
        activeStatus = cursor.getInt(cursor.getColumnIndex("iActiveStatus"));
        rcsType = cursor.getInt(cursor.getColumnIndex("iRCSType"));
        lastCheckTime = cursor.getLong(cursor.getColumnIndex("iLastCheckTime"));
        supportsIm = cursor.getInt(cursor.getColumnIndex("bIsSuptIm"));
        supportsFt = cursor.getInt(cursor.getColumnIndex("bIsSuptFt"));
        supportsIs = cursor.getInt(cursor.getColumnIndex("bIsSuptIs"));
        supportsVs = cursor.getInt(cursor.getColumnIndex("bIsSuptVs"));
        supportsSp = cursor.getInt(cursor.getColumnIndex("bIsSuptSp"));
        supportsDp = cursor.getInt(cursor.getColumnIndex("bIsSuptDp"));
        supportsMt = cursor.getInt(cursor.getColumnIndex("bIsSuptMt"));
        supportsCs = cursor.getInt(cursor.getColumnIndex("bIsSuptCs"));
        supportsAc = cursor.getInt(cursor.getColumnIndex("bIsSuptAc"));
        supportsVc = cursor.getInt(cursor.getColumnIndex("bIsSuptVc"));
        supportsSms = cursor.getInt(cursor.getColumnIndex("bIsSuptSms"));
        supportsLs = cursor.getInt(cursor.getColumnIndex("bIsSuptLs"));
        supportsNab = cursor.getInt(cursor.getColumnIndex("bIsSuptNab"));
        supportsPs = cursor.getInt(cursor.getColumnIndex("bIsSuptPs"));
        supportsFtViaHttp = cursor.getInt(cursor.getColumnIndex("bIsSuptFTvHTTP"));

        // Not read from the cursor: the current value from RcsService replaces whatever iMatchNum
        // the stored row holds.
        numMatch = RcsService.getNumMatch();
    }

    /**
     * Compares every persisted column except iMatchNum and returns false for null.
     * TextUtils.equals treats two null numbers as equal. RcsCapabilityUtil uses this to skip an
     * update when the stored row already matches.
     */
    public boolean isSameAs(CapabilityRecord other)
    {
        if (other == null)
        {
            return false;
        }

        return (TextUtils.equals(onlyNumber, other.getOnlyNumber())) && (TextUtils.equals(sipNumber, other.getSipNumber())) && (activeStatus == other.getActiveStatus())
                && (rcsType == other.getRcsType()) && (lastCheckTime == other.getLastCheckTime()) && (supportsIm == other.getSupportsIm()) && (supportsFt == other.getSupportsFt())
                && (supportsIs == other.getSupportsIs()) && (supportsVs == other.getSupportsVs()) && (supportsSp == other.getSupportsSp()) && (supportsDp == other.getSupportsDp())
                && (supportsMt == other.getSupportsMt()) && (supportsCs == other.getSupportsCs()) && (supportsAc == other.getSupportsAc()) && (supportsVc == other.getSupportsVc())
                && (supportsSms == other.getSupportsSms()) && (supportsLs == other.getSupportsLs()) && (supportsNab == other.getSupportsNab()) && (supportsPs == other.getSupportsPs())
                && (supportsFtViaHttp == other.getSupportsFtViaHttp());
    }

    public int getActiveStatus()
    {
        return activeStatus;
    }

    /**
     * Puts one value per column the Cursor constructor reads, plus iMatchNum. A record written
     * here and read back therefore passes isSameAs against the original.
     */
    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        values.put("only_number", onlyNumber);
        values.put("sip_number", sipNumber);
        values.put("iActiveStatus", activeStatus);
        values.put("iRCSType", rcsType);
        values.put("iLastCheckTime", lastCheckTime);
        values.put("bIsSuptIm", supportsIm);
        values.put("bIsSuptFt", supportsFt);
        values.put("bIsSuptIs", supportsIs);
        values.put("bIsSuptVs", supportsVs);
        values.put("bIsSuptSp", supportsSp);
        values.put("bIsSuptDp", supportsDp);
        values.put("bIsSuptMt", supportsMt);
        values.put("bIsSuptCs", supportsCs);
        values.put("bIsSuptAc", supportsAc);
        values.put("bIsSuptVc", supportsVc);
        values.put("bIsSuptSms", supportsSms);
        values.put("bIsSuptLs", supportsLs);
        values.put("bIsSuptNab", supportsNab);
        values.put("bIsSuptPs", supportsPs);
        values.put("bIsSuptFTvHTTP", supportsFtViaHttp);
        values.put("iMatchNum", numMatch);

        return values;
    }

    public int getSupportsAc()
    {
        return supportsAc;
    }

    public int getSupportsCs()
    {
        return supportsCs;
    }

    public int getSupportsFt()
    {
        return supportsFt;
    }

    public int getSupportsFtViaHttp()
    {
        return supportsFtViaHttp;
    }

    public int getSupportsIm()
    {
        return supportsIm;
    }

    public int getSupportsIs()
    {
        return supportsIs;
    }

    public int getSupportsLs()
    {
        return supportsLs;
    }

    public int getSupportsNab()
    {
        return supportsNab;
    }

    public int getSupportsPs()
    {
        return supportsPs;
    }

    public int getSupportsSms()
    {
        return supportsSms;
    }

    public int getSupportsSp()
    {
        return supportsSp;
    }

    public int getSupportsVc()
    {
        return supportsVc;
    }

    public int getSupportsVs()
    {
        return supportsVs;
    }

    public long getLastCheckTime()
    {
        return lastCheckTime;
    }

    public String getOnlyNumber()
    {
        return onlyNumber;
    }

    public int getRcsType()
    {
        return rcsType;
    }

    public String getSipNumber()
    {
        return sipNumber;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // Both numbers are replaced by xxxxxx, so the string can be logged without exposing them;
        // every other field is printed as its raw int or long.
        String infoString = " only_number:xxxxxx sip_number:xxxxxx iActiveStatus:" + activeStatus + " iRCSType:" + rcsType + " iLastCheckTime:" + lastCheckTime + " bIsSuptIm:" + supportsIm
                + " bIsSuptFt:" + supportsFt + " bIsSuptIs:" + supportsIs + " bIsSuptVs:" + supportsVs + " bIsSuptSp:" + supportsSp + " bIsSuptDp:" + supportsDp + " bIsSuptMt:" + supportsMt
                + " bIsSuptCs:" + supportsCs + " bIsSuptAc:" + supportsAc + " bIsSuptVc:" + supportsVc + " bIsSuptSms:" + supportsSms + " bIsSuptLs:" + supportsLs + " bIsSuptNab:" + supportsNab
                + " bIsSuptPs:" + supportsPs + " bIsSuptFTvHTTP:" + supportsFtViaHttp + "iMatchNum: " + numMatch;

        sb.append(infoString);
        return sb.toString();
    }

    public int getSupportsDp()
    {
        return supportsDp;
    }

    public int getSupportsMt()
    {
        return supportsMt;
    }

    /**
     * Copies fourteen flags from the Capability as 0 or 1. supportsFtViaHttp and the non-flag
     * fields are not touched, so an update keeps the earlier FT-via-HTTP value. There is no null
     * check here; updateFromCapability does that before calling.
     */
    public final void applyCapability(Capability capability)
    {
        supportsIm = booleanToInt(capability.getIsSuptIm());
        supportsFt = booleanToInt(capability.getIsSuptFt());
        supportsIs = booleanToInt(capability.getIsSuptIs());
        supportsVs = booleanToInt(capability.getIsSuptVs());
        supportsSp = booleanToInt(capability.getIsSuptSp());
        supportsDp = booleanToInt(capability.getIsSuptDp());
        supportsMt = booleanToInt(capability.getIsSuptMt());
        supportsCs = booleanToInt(capability.getIsSuptCs());
        supportsAc = booleanToInt(capability.getIsSuptAc());
        supportsVc = booleanToInt(capability.getIsSuptVc());
        supportsSms = booleanToInt(capability.getIsSuptSms());
        supportsLs = booleanToInt(capability.getIsSuptLs());
        supportsNab = booleanToInt(capability.getIsSuptNab());
        supportsPs = booleanToInt(capability.getIsSuptPs());
    }

    /**
     * Null-safe entry point: a null capability leaves the record unchanged.
     */
    public void updateFromCapability(Capability capability)
    {
        if (capability == null)
        {
            return;
        }

        applyCapability(capability);
    }

    /**
     * Builds a fresh record for a number from a Capability. If any of the three references is
     * null, it returns early and the record keeps null strings and zero numbers.
     */
    public CapabilityRecord(Capability capability, String onlyNumber, String sipNumber, boolean isRcs)
    {
        if ((capability == null) || (onlyNumber == null) || (sipNumber == null))
        {
            return;
        }

        this.onlyNumber = onlyNumber;
        this.sipNumber = sipNumber;
        this.activeStatus = 0;
        // isRcs true gives rcsType 0, and false gives 255; for example, a non-RCS contact is
        // stored with iRCSType 255.
        if (isRcs)
        {
            rcsType = 0;
        }
        else
        {
            rcsType = 255;
        }
        this.numMatch = RcsService.getNumMatch();
        // Starts at 0, while the Cursor constructor keeps whatever time the row stored.
        lastCheckTime = 0;

        applyCapability(capability);

        // Set after applyCapability, which leaves this flag alone, so a new record always starts
        // with 0 here.
        supportsFtViaHttp = 0;
    }

    /**
     * Maps true to 1 and false to 0; these are the values isSameAs compares and toContentValues
     * stores.
     */
    public final int booleanToInt(boolean value)
    {
        return value ? 1 : 0;
    }
}
