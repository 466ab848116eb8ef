/*
 * Maps TLS cipher suite names to two-byte code values in a static table filled once at class load,
 * and looks a code up by name. A caller of getSuiteCode can get one of three results: a two-byte
 * array for a listed name with a code, an empty array for a listed name without one or for a null
 * or empty name, or null for any other name.
 */
package app.auth;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码套件
 * 
 *
 * [Description] 密码套件
 * 
 */
public class CipherSuites
{
    /**
     * 密码套件code值
     */
    public static Map<String, byte[]> suiteCodes = new HashMap<String, byte[]>();
    
    /**
     * Runs once when the class is first loaded, so the table is full before any getSuiteCode call
     * reads it.
     */
    static
    {
        suiteCodes.put("TLS_RSA_WITH_AES_128_CBC_SHA", new byte[] {0x00, 0x2F});
        suiteCodes.put("TLS_RSA_WITH_AES_256_CBC_SHA", new byte[] {0x00, 0x35});
        // 这两种暂无 code 值，使用空数组
        suiteCodes.put("TLS_RSA_WITH_AES_128_GCM_SHA256", new byte[]{});
        suiteCodes.put("TLS_RSA_WITH_AES_256_GCM_SHA384", new byte[]{});
        
        suiteCodes.put("TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                new byte[] {(byte)0xC0, 0x09});
        suiteCodes.put("TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                new byte[] {(byte)0xC0, 0x0A});
        suiteCodes.put("TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA", new byte[] {(byte)0xC0, 0x13});
        suiteCodes.put("TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA", new byte[] {(byte)0xC0, 0x14});
        
        suiteCodes.put("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
                new byte[] {(byte)0xC0, 0x2B});
        suiteCodes.put("TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
                new byte[] {(byte)0xC0, (byte)0x2C});
        suiteCodes.put("TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256",
                new byte[] {(byte)0xC0, 0x2D});
        suiteCodes.put("TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384",
                new byte[] {(byte)0xC0, 0x2E});
        suiteCodes.put("TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
                new byte[] {(byte)0xC0, 0x2F});
        suiteCodes.put("TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
                new byte[] {(byte)0xC0, 0x30});
        suiteCodes.put("TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256",
                new byte[] {(byte)0xC0, 0x31});
        suiteCodes.put("TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384",
                new byte[] {(byte)0xC0, 0x32});
    }
    
    /**
     * 根据 suite name 获取 suite code
     * 
     * @param suiteName suite名称
     * @return suite code
     */
    public static byte[] getSuiteCode(String suiteName)
    {
        // TextUtils.isEmpty is true for both null and "", so those inputs return an empty array
        // and never reach the map.
        if (!TextUtils.isEmpty(suiteName))
        {
            // Lookup is an exact, case-sensitive key match, and HashMap.get returns null for a
            // name that is not in the table.
            return suiteCodes.get(suiteName);
        }
        return new byte[0];
    }
}
