package com.hihonor.rcs.utils;

import static org.junit.Assert.assertEquals;

import com.hihonor.rcs.system.SysApi;
import com.hihonor.sci.SciCfg;
import com.hihonor.sci.SciCfgLogin;
import com.hihonor.sci.SciLogin;
import com.hihonor.sci.SciLoginUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Numbers get the logged-in user's country code when the operator's URI format (IntUrlFmt) is
 * "0": 00 and +00 prefixes become +, a national 0 is replaced by the code, and a number that
 * already starts with the country digits gets only the + when it is longer than the compare
 * length.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeUtilTest {
    @Before
    public void setUp() {
        SciLoginUserInfo user = new SciLoginUserInfo();
        user.userName = "13800000000";
        user.countryCode = "+86";
        SciLogin.loginNative(user, new SciCfgLogin());
        SysApi.PhoneUtils.setMaxUriLenForCmp(11);
        SciCfg.setDmParamNative("./3GPP_IMS/RCS/IntUrlFmt", "0");
    }

    @Test
    public void countryCodeIsAddedByThePrefixRules() {
        assertEquals("+441234567890", CountryCodeUtil.addCountryCodeToNumber("00441234567890"));
        assertEquals("+441234567890", CountryCodeUtil.addCountryCodeToNumber("+00441234567890"));
        assertEquals("+8613812345678", CountryCodeUtil.addCountryCodeToNumber("013812345678"));
        assertEquals("+8613812345678", CountryCodeUtil.addCountryCodeToNumber("13812345678"));
        assertEquals("+8613812345678", CountryCodeUtil.addCountryCodeToNumber("8613812345678"));
        assertEquals("+8686123", CountryCodeUtil.addCountryCodeToNumber("86123"));
        assertEquals("+441234567890", CountryCodeUtil.addCountryCodeToNumber("+441234567890"));
        assertEquals("", CountryCodeUtil.addCountryCodeToNumber(null));
    }

    @Test
    public void otherUriFormatsKeepTheNumber() {
        SciCfg.setDmParamNative("./3GPP_IMS/RCS/IntUrlFmt", "1");
        assertEquals("13812345678", CountryCodeUtil.addCountryCodeToNumber("13812345678"));
    }
}
