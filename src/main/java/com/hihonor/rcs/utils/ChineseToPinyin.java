/*
 * Loads a pinyin lookup table once from the classpath resource "pinyin.txt" into a Properties
 * object, held by a single lazily created instance. A character is looked up by its uppercase
 * hexadecimal code point. Each stored value is a record wrapped in parentheses with
 * comma-separated readings. getPinyinStringArray strips the parentheses and splits the readings,
 * and any missing or rejected record yields an empty array instead of null.
 */
package com.hihonor.rcs.utils;

import android.annotation.SuppressLint;

import com.hihonor.rcs.log.LogApi;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

@SuppressLint("DefaultLocale")
public class ChineseToPinyin {
    
    private static final String TAG = "ChineseToPinyin";

    private static ChineseToPinyin instance = null;

    /**
     * Keyed by hex code point strings; values are parenthesised reading lists. If loading fails
     * with an IOException, the table stays empty or partial, so lookups fall back to empty arrays.
     */
    private Properties unicodeToPinyin = null;

    private ChineseToPinyin() {
        BufferedInputStream stream = null;
        try {
            stream = getResourceInputStream("pinyin.txt");
            // The Properties object is created whether or not a stream was obtained, so later
            // lookups call getProperty on an empty table rather than on null.
            unicodeToPinyin = new Properties();
            if (null != stream) {
                unicodeToPinyin.load(stream);
            }
        } catch (FileNotFoundException e) {
            LogApi.e(TAG, e.getMessage());
        } catch (IOException e) {
            LogApi.e(TAG, e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogApi.e(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Created on the first call; later calls return the same instance and do not reload the file.
     */
    public static ChineseToPinyin getInstance() {
        if (instance == null) {
            instance = new ChineseToPinyin();
        }
        return instance;
    }

    private String getPinyinRecordFromChar(char c) {
        // Integer.toHexString gives the code point without leading zeros, so '中' (U+4E2D) becomes
        // the key "4E2D" and 'a' becomes "61".
        String char2string = Integer.toHexString(c).toUpperCase(Locale.getDefault());
        String pinyin = unicodeToPinyin.getProperty(char2string);
        if (!isValid(pinyin)) {
            return null;
        }
        return pinyin;
    }

    private BufferedInputStream getResourceInputStream(String resourceName)
            throws FileNotFoundException {
        ClassLoader classLoader = ChineseToPinyin.class.getClassLoader();
        if (classLoader != null) {
            InputStream inputStream = classLoader.getResourceAsStream(resourceName);
            return new BufferedInputStream(inputStream);
        } else {
            return null;
        }
    }

    /**
     * Rejects null, the "(none0)" record, and any value not both starting with "(" and ending with
     * ")".
     */
    private boolean isValid(String py) {
        if ((py == null) || py.equals("(none0)") || !py.startsWith("(") || !py.endsWith(")")) {
            return false;
        } else {
            return true;
        }
    }

    public String[] getPinyinStringArray(char chineseChar) {
        String pinyinRecord = getPinyinRecordFromChar(chineseChar);

        if (pinyinRecord != null) {
            // For a record such as "(zhong1,zhong4)", the text between the first "(" and the last
            // ")" is split on commas, giving {"zhong1", "zhong4"}.
            return pinyinRecord.substring(pinyinRecord.indexOf("(") + 1,
                    pinyinRecord.lastIndexOf(")")).split(",");
        } else {
            return new String[0];
        }
    }
}
