/*
 * Returns the pinyin readings of one character from ChineseToPinyin with tone digits 1 to 5
 * removed, so zhong1 becomes zhong.
 */
package com.hihonor.rcs.utils;

public class PinyinHelper {

    public static String[] toPinyinStringArray(char ch) {
        String[] pinyins = ChineseToPinyin.getInstance().getPinyinStringArray(ch);

        // 去掉拼音后面的声调
        for (int i = 0; i < pinyins.length; ++i) {
            String pinyin = pinyins[i];
            pinyins[i] = pinyin.replaceAll("[1-5]", "");
        }
        return pinyins;
    }

}
