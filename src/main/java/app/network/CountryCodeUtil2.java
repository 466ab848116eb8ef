/*
 * Converts the SIM country of the default data subscription into an international dialling prefix,
 * and finds the matching entry for a prefix in a string-array resource. getCountryCode resolves
 * the SIM slot of the default data subscription, reads that SIM's ISO country code through
 * HwTelephonyManager, upper-cases it and looks it up in the static countryCodeMap.
 * findCountryByCode scans the resource entries and returns the first one whose text from '+' up to
 * the last character equals the given code. Both fields are public static mutable state shared by
 * every caller in the process, and the TelephonyManager is cached on the first getCountryCode call
 * that has a context.
 */
package app.network;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.android.telephony.HwTelephonyManager;
import com.hihonor.rcsserviceapplication.R;

import java.util.HashMap;
import java.util.Locale;

import app.common.CommonUtils;
import app.common.RcsLog;

/**
 * 类描述:国家代码类
 */
public class CountryCodeUtil2 {

    /**
     * Keys are upper-case two-letter ISO codes and values are '+'-prefixed prefixes;
     * getCountryCode upper-cases the SIM value before lookup, so any new key must be upper-case or
     * it is never found. Values are not unique, since CA and US share "+1" and KZ and RU share
     * "+7", so the map cannot be read backwards to a single country.
     */
    public static HashMap<String, String> countryCodeMap = new HashMap<String, String>();

    /**
     * Filled lazily by getCountryCode and then reused for every later call, whichever context was
     * passed first.
     */
    public static TelephonyManager telephonyManager;

    // 初始化国家简码到国家码的映射表
    static {
        countryCodeMap.put("CN", "+86");
        countryCodeMap.put("AO", "+244");
        countryCodeMap.put("AF", "+93");
        countryCodeMap.put("AL", "+355");
        countryCodeMap.put("DZ", "+213");
        countryCodeMap.put("AD", "+376");
        countryCodeMap.put("AI", "+1264");
        countryCodeMap.put("AG", "+1268");
        countryCodeMap.put("AR", "+54");
        countryCodeMap.put("AM", "+374");
        countryCodeMap.put("AU", "+61");
        countryCodeMap.put("AT", "+43");
        countryCodeMap.put("AZ", "+994");
        countryCodeMap.put("BS", "+1242");
        countryCodeMap.put("BH", "+973");
        countryCodeMap.put("BD", "+880");
        countryCodeMap.put("BB", "+1246");
        countryCodeMap.put("BY", "+375");
        countryCodeMap.put("BE", "+32");
        countryCodeMap.put("BZ", "+501");
        countryCodeMap.put("BJ", "+229");
        countryCodeMap.put("BM", "+1441");
        countryCodeMap.put("BO", "+591");
        countryCodeMap.put("BW", "+267");
        countryCodeMap.put("BR", "+55");
        countryCodeMap.put("BN", "+673");
        countryCodeMap.put("BG", "+359");
        countryCodeMap.put("BF", "+226");
        countryCodeMap.put("MM", "+95");
        countryCodeMap.put("BI", "+257");
        countryCodeMap.put("CM", "+237");
        countryCodeMap.put("CA", "+1");
        countryCodeMap.put("CF", "+236");
        countryCodeMap.put("TD", "+235");
        countryCodeMap.put("CL", "+56");
        countryCodeMap.put("CO", "+57");
        countryCodeMap.put("CG", "+242");
        countryCodeMap.put("CK", "+682");
        countryCodeMap.put("CR", "+506");
        countryCodeMap.put("CU", "+53");
        countryCodeMap.put("CY", "+357");
        countryCodeMap.put("CZ", "+420");
        countryCodeMap.put("DK", "+45");
        countryCodeMap.put("DJ", "+253");
        countryCodeMap.put("DO", "+1890");
        countryCodeMap.put("EC", "+593");
        countryCodeMap.put("EG", "+20");
        countryCodeMap.put("SV", "+503");
        countryCodeMap.put("EE", "+372");
        countryCodeMap.put("ET", "+251");
        countryCodeMap.put("FJ", "+679");
        countryCodeMap.put("FI", "+358");
        countryCodeMap.put("FR", "+33");
        countryCodeMap.put("GF", "+594");
        countryCodeMap.put("GA", "+241");
        countryCodeMap.put("GM", "+220");
        countryCodeMap.put("GE", "+995");
        countryCodeMap.put("DE", "+49");
        countryCodeMap.put("GH", "+233");
        countryCodeMap.put("GI", "+350");
        countryCodeMap.put("GR", "+30");
        countryCodeMap.put("GD", "+1809");
        countryCodeMap.put("GU", "+1671");
        countryCodeMap.put("GT", "+502");
        countryCodeMap.put("GN", "+224");
        countryCodeMap.put("GY", "+592");
        countryCodeMap.put("HT", "+509");
        countryCodeMap.put("HN", "+504");
        countryCodeMap.put("HK", "+852");
        countryCodeMap.put("HU", "+36");
        countryCodeMap.put("IS", "+354");
        countryCodeMap.put("IN", "+91");
        countryCodeMap.put("ID", "+62");
        countryCodeMap.put("IR", "+98");
        countryCodeMap.put("IQ", "+964");
        countryCodeMap.put("IE", "+353");
        countryCodeMap.put("IL", "+972");
        countryCodeMap.put("IT", "+39");
        countryCodeMap.put("JM", "+1876");
        countryCodeMap.put("JP", "+81");
        countryCodeMap.put("JO", "+962");
        countryCodeMap.put("KH", "+855");
        countryCodeMap.put("KZ", "+7");
        countryCodeMap.put("KE", "+254");
        countryCodeMap.put("KR", "+82");
        countryCodeMap.put("KW", "+965");
        countryCodeMap.put("KG", "+996");
        countryCodeMap.put("LA", "+856");
        countryCodeMap.put("LV", "+371");
        countryCodeMap.put("LB", "+961");
        countryCodeMap.put("LS", "+266");
        countryCodeMap.put("LR", "+231");
        countryCodeMap.put("LY", "+218");
        countryCodeMap.put("LI", "+423");
        countryCodeMap.put("LT", "+370");
        countryCodeMap.put("LU", "+352");
        countryCodeMap.put("MO", "+853");
        countryCodeMap.put("MG", "+261");
        countryCodeMap.put("MW", "+265");
        countryCodeMap.put("MY", "+60");
        countryCodeMap.put("MV", "+960");
        countryCodeMap.put("ML", "+223");
        countryCodeMap.put("MT", "+356");
        countryCodeMap.put("MU", "+230");
        countryCodeMap.put("MX", "+52");
        countryCodeMap.put("MD", "+373");
        countryCodeMap.put("MC", "+377");
        countryCodeMap.put("MN", "+976");
        countryCodeMap.put("MS", "+1664");
        countryCodeMap.put("MA", "+212");
        countryCodeMap.put("MZ", "+258");
        countryCodeMap.put("NA", "+264");
        countryCodeMap.put("NR", "+674");
        countryCodeMap.put("NP", "+977");
        countryCodeMap.put("NL", "+31");
        countryCodeMap.put("NZ", "+64");
        countryCodeMap.put("NI", "+505");
        countryCodeMap.put("NE", "+227");
        countryCodeMap.put("NG", "+234");
        countryCodeMap.put("KP", "+850");
        countryCodeMap.put("NO", "+47");
        countryCodeMap.put("OM", "+968");
        countryCodeMap.put("PK", "+92");
        countryCodeMap.put("PA", "+507");
        countryCodeMap.put("PG", "+675");
        countryCodeMap.put("PY", "+595");
        countryCodeMap.put("PE", "+51");
        countryCodeMap.put("PH", "+63");
        countryCodeMap.put("PL", "+48");
        countryCodeMap.put("PF", "+689");
        countryCodeMap.put("PT", "+351");
        countryCodeMap.put("PR", "+1787");
        countryCodeMap.put("QA", "+974");
        countryCodeMap.put("RO", "+40");
        countryCodeMap.put("RU", "+7");
        countryCodeMap.put("LC", "+1758");
        countryCodeMap.put("VC", "+1784");
        countryCodeMap.put("SM", "+378");
        countryCodeMap.put("ST", "+239");
        countryCodeMap.put("SA", "+966");
        countryCodeMap.put("SN", "+221");
        countryCodeMap.put("SC", "+248");
        countryCodeMap.put("SL", "+232");
        countryCodeMap.put("SG", "+65");
        countryCodeMap.put("SK", "+421");
        countryCodeMap.put("SI", "+386");
        countryCodeMap.put("SB", "+677");
        countryCodeMap.put("SO", "+252");
        countryCodeMap.put("ZA", "+27");
        countryCodeMap.put("ES", "+34");
        countryCodeMap.put("LK", "+94");
        // A repeated put replaces the earlier entry for the key, so the last value written for
        // "LC" is the one returned.
        countryCodeMap.put("LC", "+1758");
        countryCodeMap.put("SD", "+249");
        countryCodeMap.put("SR", "+597");
        countryCodeMap.put("SZ", "+268");
        countryCodeMap.put("SE", "+46");
        countryCodeMap.put("CH", "+41");
        countryCodeMap.put("SY", "+963");
        countryCodeMap.put("TW", "+886");
        countryCodeMap.put("TJ", "+992");
        countryCodeMap.put("TZ", "+255");
        countryCodeMap.put("TH", "+66");
        countryCodeMap.put("TG", "+228");
        countryCodeMap.put("TO", "+676");
        countryCodeMap.put("TN", "+216");
        countryCodeMap.put("TR", "+90");
        countryCodeMap.put("TM", "+993");
        countryCodeMap.put("UG", "+256");
        countryCodeMap.put("UA", "+380");
        countryCodeMap.put("AE", "+971");
        countryCodeMap.put("GB", "+44");
        countryCodeMap.put("US", "+1");
        countryCodeMap.put("UY", "+598");
        countryCodeMap.put("VE", "+58");
        countryCodeMap.put("VN", "+84");
        countryCodeMap.put("YE", "+967");
        countryCodeMap.put("YU", "+381");
        countryCodeMap.put("ZW", "+263");
        countryCodeMap.put("ZR", "+243");
        countryCodeMap.put("ZM", "+260");
    }

    /**
     * 获取国家码
     *
     * @param context
     * @return String
     */
    public static String getCountryCode(Context context) {
        // A null context gives the same empty result as an unknown country, so callers cannot tell
        // the two cases apart.
        if (context == null) {
            return "";
        }
        // The system service is fetched only while the cache is empty; if getSystemService returns
        // null, the lookup below is skipped and the method returns "".
        if (telephonyManager == null) {
            telephonyManager = context.getSystemService(TelephonyManager.class);
        }
        String countryCode = "";

        if (telephonyManager != null) {
            // The slot comes from the default data subscription, so the prefix follows the SIM
            // that carries mobile data, not any other inserted SIM.
            int dataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            int slotId = CommonUtils.getSimSlot(dataSubId);
            HwTelephonyManager hm = HwTelephonyManager.getDefault();
            String simCountryIso = hm.getSimCountryIso(telephonyManager, slotId);
            if (simCountryIso != null) {
                // Locale.ROOT keeps upper-casing independent of the device language, so "in"
                // becomes "IN" rather than a locale-specific form. For example "cn" becomes "CN"
                // and yields "+86"; an ISO code missing from the map makes get return null.
                countryCode = countryCodeMap.get(simCountryIso.toUpperCase(Locale.ROOT));
                // Only the slot id is logged, not the country code that was found.
                RcsLog.logInfoFormatIfEnabled("CountryCodeUtil", "get CountryCode by simCountryIso for DataSubId = %s", slotId);
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so a map miss (null) is turned into "" and
        // callers never receive null.
        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return "";
        }
    }

    /**
     * 根据国家码查找国家条目
     *
     * @param context
     * @return String
     */
    public static String findCountryByCode(Context context, String code) {

        // Without a context the resources cannot be read, so the method returns the same "" used
        // for "not found".
        if (context == null) {
            return "";
        }

        // Each entry is expected to contain the prefix starting at a '+' and followed by exactly
        // one trailing character, for example "Name(+86)".
        String[] cptp = context.getResources().getStringArray(R.array.countrys_array);

        for (String aCptp : cptp) {
            // index is the first '+' in the entry; idx only shows whether code appears anywhere in
            // it and serves as a quick filter. A null code makes String.indexOf throw a
            // NullPointerException.
            int index = aCptp.indexOf('+');
            int idx = aCptp.indexOf(code);
            if (idx >= 0 && index >= 0 && index < aCptp.length()) {
                // Drops the final character, so "Name(+86)" gives "+86". The exact equals check
                // stops prefix collisions: for code "+1", an entry ending in "(+1264)" passes the
                // indexOf filter but gives "+1264" here and is rejected.
                String tocompare = aCptp.substring(index, aCptp.length() - 1);
                if (tocompare.equals(code)) {
                    return aCptp;
                }
            }
        }
        // Returned when no entry matches; the first matching entry in array order wins, so a
        // duplicate prefix later in the array is never returned.
        return "";
    }
}
