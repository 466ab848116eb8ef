/*
 * Converts phone numbers to international form using the logged-in user's country code from
 * SciCfg. It also maps the SIM's ISO country name to a dialing prefix through a static table.
 * addCountryCodeToNumber passes chatbot service ids to a formatter and applies the Russian prefix
 * adjustment. It then rewrites the number only when the IntUrlFmt device-management parameter
 * equals "0". getCountryCodeByISOName caches the TelephonyManager in a static field on the first
 * call that has a non-null context.
 */
package com.hihonor.rcs.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciLoginUserInfo;

import java.util.HashMap;
import java.util.Locale;

public class CountryCodeUtil {

    /**
     * Set on the first getCountryCodeByISOName call with a context; later calls reuse it and
     * ignore their context argument.
     */
    private static TelephonyManager telephonyManager;

    /**
     * Maps uppercase ISO two-letter country names to dialing prefixes that include "+". The lookup
     * is one way only. Several keys share a prefix ("CA" and "US" both give "+1", "KZ" and "RU"
     * both give "+7"), and "LC" is put twice with the same value.
     */
    private static HashMap<String, String> hNameAndCode = new HashMap<String, String>();

    /**
     * Used by addCountryCodeToNumber: for China Mobile users, a number longer than 11 characters
     * is returned as is because it is taken to already carry a prefix.
     */
    public static final int CHINA_MOBILE_NUM_LEN = 11;

    static {
        hNameAndCode.put("CN", "+86");
        hNameAndCode.put("AO", "+244");
        hNameAndCode.put("AF", "+93");
        hNameAndCode.put("AL", "+355");
        hNameAndCode.put("DZ", "+213");
        hNameAndCode.put("AD", "+376");
        hNameAndCode.put("AI", "+1264");
        hNameAndCode.put("AG", "+1268");
        hNameAndCode.put("AR", "+54");
        hNameAndCode.put("AM", "+374");
        hNameAndCode.put("AU", "+61");
        hNameAndCode.put("AT", "+43");
        hNameAndCode.put("AZ", "+994");
        hNameAndCode.put("BS", "+1242");
        hNameAndCode.put("BH", "+973");
        hNameAndCode.put("BD", "+880");
        hNameAndCode.put("BB", "+1246");
        hNameAndCode.put("BY", "+375");
        hNameAndCode.put("BE", "+32");
        hNameAndCode.put("BZ", "+501");
        hNameAndCode.put("BJ", "+229");
        hNameAndCode.put("BM", "+1441");
        hNameAndCode.put("BO", "+591");
        hNameAndCode.put("BW", "+267");
        hNameAndCode.put("BR", "+55");
        hNameAndCode.put("BN", "+673");
        hNameAndCode.put("BG", "+359");
        hNameAndCode.put("BF", "+226");
        hNameAndCode.put("MM", "+95");
        hNameAndCode.put("BI", "+257");
        hNameAndCode.put("CM", "+237");
        hNameAndCode.put("CA", "+1");
        hNameAndCode.put("CF", "+236");
        hNameAndCode.put("TD", "+235");
        hNameAndCode.put("CL", "+56");
        hNameAndCode.put("CO", "+57");
        hNameAndCode.put("CG", "+242");
        hNameAndCode.put("CK", "+682");
        hNameAndCode.put("CR", "+506");
        hNameAndCode.put("CU", "+53");
        hNameAndCode.put("CY", "+357");
        hNameAndCode.put("CZ", "+420");
        hNameAndCode.put("DK", "+45");
        hNameAndCode.put("DJ", "+253");
        hNameAndCode.put("DO", "+1890");
        hNameAndCode.put("EC", "+593");
        hNameAndCode.put("EG", "+20");
        hNameAndCode.put("SV", "+503");
        hNameAndCode.put("EE", "+372");
        hNameAndCode.put("ET", "+251");
        hNameAndCode.put("FJ", "+679");
        hNameAndCode.put("FI", "+358");
        hNameAndCode.put("FR", "+33");
        hNameAndCode.put("GF", "+594");
        hNameAndCode.put("GA", "+241");
        hNameAndCode.put("GM", "+220");
        hNameAndCode.put("GE", "+995");
        hNameAndCode.put("DE", "+49");
        hNameAndCode.put("GH", "+233");
        hNameAndCode.put("GI", "+350");
        hNameAndCode.put("GR", "+30");
        hNameAndCode.put("GD", "+1809");
        hNameAndCode.put("GU", "+1671");
        hNameAndCode.put("GT", "+502");
        hNameAndCode.put("GN", "+224");
        hNameAndCode.put("GY", "+592");
        hNameAndCode.put("HT", "+509");
        hNameAndCode.put("HN", "+504");
        hNameAndCode.put("HK", "+852");
        hNameAndCode.put("HU", "+36");
        hNameAndCode.put("IS", "+354");
        hNameAndCode.put("IN", "+91");
        hNameAndCode.put("ID", "+62");
        hNameAndCode.put("IR", "+98");
        hNameAndCode.put("IQ", "+964");
        hNameAndCode.put("IE", "+353");
        hNameAndCode.put("IL", "+972");
        hNameAndCode.put("IT", "+39");
        hNameAndCode.put("JM", "+1876");
        hNameAndCode.put("JP", "+81");
        hNameAndCode.put("JO", "+962");
        hNameAndCode.put("KH", "+855");
        hNameAndCode.put("KZ", "+7");
        hNameAndCode.put("KE", "+254");
        hNameAndCode.put("KR", "+82");
        hNameAndCode.put("KW", "+965");
        hNameAndCode.put("KG", "+996");
        hNameAndCode.put("LA", "+856");
        hNameAndCode.put("LV", "+371");
        hNameAndCode.put("LB", "+961");
        hNameAndCode.put("LS", "+266");
        hNameAndCode.put("LR", "+231");
        hNameAndCode.put("LY", "+218");
        hNameAndCode.put("LI", "+423");
        hNameAndCode.put("LT", "+370");
        hNameAndCode.put("LU", "+352");
        hNameAndCode.put("MO", "+853");
        hNameAndCode.put("MG", "+261");
        hNameAndCode.put("MW", "+265");
        hNameAndCode.put("MY", "+60");
        hNameAndCode.put("MV", "+960");
        hNameAndCode.put("ML", "+223");
        hNameAndCode.put("MT", "+356");
        hNameAndCode.put("MU", "+230");
        hNameAndCode.put("MX", "+52");
        hNameAndCode.put("MD", "+373");
        hNameAndCode.put("MC", "+377");
        hNameAndCode.put("MN", "+976");
        hNameAndCode.put("MS", "+1664");
        hNameAndCode.put("MA", "+212");
        hNameAndCode.put("MZ", "+258");
        hNameAndCode.put("NA", "+264");
        hNameAndCode.put("NR", "+674");
        hNameAndCode.put("NP", "+977");
        hNameAndCode.put("NL", "+31");
        hNameAndCode.put("NZ", "+64");
        hNameAndCode.put("NI", "+505");
        hNameAndCode.put("NE", "+227");
        hNameAndCode.put("NG", "+234");
        hNameAndCode.put("KP", "+850");
        hNameAndCode.put("NO", "+47");
        hNameAndCode.put("OM", "+968");
        hNameAndCode.put("PK", "+92");
        hNameAndCode.put("PA", "+507");
        hNameAndCode.put("PG", "+675");
        hNameAndCode.put("PY", "+595");
        hNameAndCode.put("PE", "+51");
        hNameAndCode.put("PH", "+63");
        hNameAndCode.put("PL", "+48");
        hNameAndCode.put("PF", "+689");
        hNameAndCode.put("PT", "+351");
        hNameAndCode.put("PR", "+1787");
        hNameAndCode.put("QA", "+974");
        hNameAndCode.put("RO", "+40");
        hNameAndCode.put("RU", "+7");
        hNameAndCode.put("LC", "+1758");
        hNameAndCode.put("VC", "+1784");
        hNameAndCode.put("SM", "+378");
        hNameAndCode.put("ST", "+239");
        hNameAndCode.put("SA", "+966");
        hNameAndCode.put("SN", "+221");
        hNameAndCode.put("SC", "+248");
        hNameAndCode.put("SL", "+232");
        hNameAndCode.put("SG", "+65");
        hNameAndCode.put("SK", "+421");
        hNameAndCode.put("SI", "+386");
        hNameAndCode.put("SB", "+677");
        hNameAndCode.put("SO", "+252");
        hNameAndCode.put("ZA", "+27");
        hNameAndCode.put("ES", "+34");
        hNameAndCode.put("LK", "+94");
        hNameAndCode.put("LC", "+1758");
        hNameAndCode.put("SD", "+249");
        hNameAndCode.put("SR", "+597");
        hNameAndCode.put("SZ", "+268");
        hNameAndCode.put("SE", "+46");
        hNameAndCode.put("CH", "+41");
        hNameAndCode.put("SY", "+963");
        hNameAndCode.put("TW", "+886");
        hNameAndCode.put("TJ", "+992");
        hNameAndCode.put("TZ", "+255");
        hNameAndCode.put("TH", "+66");
        hNameAndCode.put("TG", "+228");
        hNameAndCode.put("TO", "+676");
        hNameAndCode.put("TN", "+216");
        hNameAndCode.put("TR", "+90");
        hNameAndCode.put("TM", "+993");
        hNameAndCode.put("UG", "+256");
        hNameAndCode.put("UA", "+380");
        hNameAndCode.put("AE", "+971");
        hNameAndCode.put("GB", "+44");
        hNameAndCode.put("US", "+1");
        hNameAndCode.put("UY", "+598");
        hNameAndCode.put("VE", "+58");
        hNameAndCode.put("VN", "+84");
        hNameAndCode.put("YE", "+967");
        hNameAndCode.put("YU", "+381");
        hNameAndCode.put("ZW", "+263");
        hNameAndCode.put("ZR", "+243");
        hNameAndCode.put("ZM", "+260");
    }

    /**
     * Returns "" for null. Branches that return number hand back the caller's input without the
     * Russian adjustment, while branches that build a new string start from adjustedNumber. When
     * IntUrlFmt is not "0", or the number already starts with "+" other than "+00", the input is
     * returned unchanged.
     */
    public static String addCountryCodeToNumber(String number) {
        if (number == null) {
            return "";
        }
        // if it is channel id ,return it.
        if (MessageUtil.isChatbotServiceId(number)) {
            return MessageUtil.formatChatbotServiceId(number);
        }
        String adjustedNumber = CountryCodeUtil.adjustNumberIfRussNum(number);

        // Any value other than "0", including null, skips all rewriting below.
        if ("0".equals(getIntUriFormat())) {
            SciLoginUserInfo userInfo = SciCfg.getCurUserInfo();

            if (userInfo == null) {
                return number;
            }

            // Drops the leading "+" of the stored code, so "+86" becomes "86". It is used only to
            // test whether the digits already begin with the code.
            String countryCode = TextUtils.isEmpty(userInfo.countryCode) ? "" : userInfo.countryCode.substring(1);

            // An international "00" written after a plus sign is collapsed, so "+008613800000000"
            // becomes "+8613800000000".
            if (adjustedNumber.startsWith("+00")) {
                return "+" + adjustedNumber.substring(3);
            } else if (!adjustedNumber.startsWith("+") && !TextUtils.equals(userInfo.countryCode, "null")
                    && !TextUtils.isEmpty(userInfo.countryCode)) {
                // An international "00" prefix is replaced by "+", so "0044..." becomes "+44...".
                if (adjustedNumber.startsWith("00")) {
                    number = "+" + adjustedNumber.substring(2);
                } else if (adjustedNumber.startsWith("0")) {
                    // A leading trunk "0" is kept when the option switch is off and the number is
                    // no longer than the compare length. Otherwise the "0" is replaced by the
                    // user's code, so with "+86", "010123" becomes "+8610123".
                    if (LoginApi.getIsOptionSwitchOff()
                            && adjustedNumber.length() <= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
                        return number;
                    } else {
                        number = userInfo.countryCode + adjustedNumber.substring(1, adjustedNumber.length());
                    }
                } else if (LoginApi.getIsChinaMobile()
                        && number.length() > CountryCodeUtil.CHINA_MOBILE_NUM_LEN) {
                    return number;
                } else {
                    if (countryCode != null && !TextUtils.isEmpty(countryCode)) {
                        // Digits that already begin with the country code are taken to contain it
                        // only when longer than the compare length. With "+86" and a limit of 11,
                        // "8613800000000" becomes "+8613800000000", while a shorter "86123" gets
                        // the code added again as "+8686123".
                        if (adjustedNumber.startsWith(countryCode)) {
                            if (adjustedNumber.length() > SysApi.PhoneUtils.getMaxUriLenForCmp()) {
                                return "+" + adjustedNumber;
                            } else {
                                number = userInfo.countryCode + adjustedNumber;
                            }
                        } else {
                            number = userInfo.countryCode + adjustedNumber;
                        }
                    } else {
                        number = userInfo.countryCode + adjustedNumber;
                    }
                }
            }
        }
        return number;
    }

    /**
     * Applies only when the login country is RUSS and the rule is RMV_PREFIX_ADD_COUNTRYCODE;
     * number must be non-null. First, a single leading "0" is dropped from numbers longer than the
     * compare length. Then a number exactly one longer than that length and starting with "8"
     * loses the "8". With a limit of 10, "89161234567" becomes "9161234567". A number such as
     * "089161234567" passes through both steps.
     */
    public static String adjustNumberIfRussNum(String number) {
        if (LoginApi.getCountry() == LoginApi.Country.RUSS.getValue()
                && LoginApi.getNumAdjustRule() == LoginApi.NumAdjustRule.RMV_PREFIX_ADD_COUNTRYCODE
                        .getValue()) {
            if (number.length() > SysApi.PhoneUtils.getMaxUriLenForCmp()
                    && number.startsWith("0") && !number.startsWith("00")) {
                number = number.substring(1, number.length());
            }
            if (number.length() == SysApi.PhoneUtils.getMaxUriLenForCmp() + 1
                    && number.startsWith("8")) {
                number = number.substring(1);
            }
            LogApi.d("adjustNumberIfRussNum ", "after adjust number = " + number);
        }
        return number;
    }

    /**
     * Returns the stored code with its "+", or null when no user is logged in.
     */
    public static String getCountryCode() {
        SciLoginUserInfo userInfo = SciCfg.getCurUserInfo();
        if (userInfo != null) {
            return userInfo.countryCode;
        } else {
            return null;
        }
    }

    /**
     * Returns "" when no TelephonyManager can be obtained or the SIM country is not in the table.
     */
    public static String getCountryCodeByISOName(Context context) {
        if (telephonyManager == null) {
            if (context == null) {
                LogApi.e("CountryCodeUtil", "getCountryCodeByISOName ctx is null.");
                return "";
            }
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        // ISO country code of the SIM, for example: cn
        String simCountryName = telephonyManager.getSimCountryIso();
        // Locale.ROOT keeps the uppercase conversion independent of the device language, so "in"
        // always becomes "IN".
        String countryCode = hNameAndCode.get(simCountryName.toUpperCase(Locale.ROOT));

        LogApi.d("CountryCodeUtil", "simCountryIso = " + simCountryName
                + " code = " + countryCode);

        if (!TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "";
    }

    /**
     * The returned value controls addCountryCodeToNumber: only "0" enables number rewriting.
     */
    public static String getIntUriFormat() {
        return SciCfg.getDmParamNative("./3GPP_IMS/RCS/IntUrlFmt");
    }
}
