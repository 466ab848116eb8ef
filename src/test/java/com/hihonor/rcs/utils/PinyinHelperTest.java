package com.hihonor.rcs.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pinyin without tones from the pinyin.txt table on the class path; characters it does not list
 * give none.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinHelperTest {
    @Test
    public void readingsComeFromTheTableWithoutTones() {
        assertArrayEquals(new String[] {"zhong", "zhong"}, PinyinHelper.toPinyinStringArray('中'));
        assertArrayEquals(new String[] {"ding", "zheng"}, PinyinHelper.toPinyinStringArray('丁'));
        assertArrayEquals(new String[0], PinyinHelper.toPinyinStringArray('A'));
    }
}
