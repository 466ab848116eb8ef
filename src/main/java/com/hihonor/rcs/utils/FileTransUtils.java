/*
 * Maps file paths to content-type strings by extension, takes the last path segment as a display
 * name, and computes integer transfer percentages. getFileType lowercases the path, canonicalizes
 * it, and takes the text after the last dot. It then tests that text against pipe-separated
 * extension lists through isListedSuffix, in a fixed priority order.
 */
package com.hihonor.rcs.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class FileTransUtils {
    /**
     * Extensions are written without dots and separated by "|". isListedSuffix splits them for
     * exact matching.
     */
    private static final String imageFileSuffix = "png|jpg|jpeg|bmp|gif";
    private static final String audioFileSuffix = "mp3|wma|wmv|wav|ogg|amr|m4a";
    private static final String videoFileSuffix = "3gp|avi|mp4|mpeg|asf";
    private static final String powerpointFileSuffix = "ppt|pps";
    private static final String textFileSuffix = "txt|xml|java|html|htm|sh|log|h|c|cpp";

    public static final String CONTENT_TYPE_OTHER = "*/*";
    public static final String CONTENT_TYPE_TEXT = "text/*";
    public static final String CONTENT_TYPE_IMAGE = "image/*";
    public static final String CONTENT_TYPE_AUDIO = "audio/*";
    public static final String CONTENT_TYPE_VIDEO = "video/*";

    /**
     * Integer percentage: 50 of 200 gives 25. A total of zero or less gives 0 instead of dividing
     * by zero.
     */
    public static long getFileProgress(long size, long total) {
        return total > 0 ? size * 100 / total : 0;
    }

    /**
     * Splits on "/" and takes the last piece. "a/b/c.txt" gives "c.txt" and "a/b/" gives "b",
     * because trailing empty pieces are dropped. "/" splits to no pieces and gives "unknown".
     */
    public static String getFileName(String path) {
        if (path != null) {
            String arr[] = path.split("\\/");
            if (arr.length > 0) {
                return arr[arr.length - 1];
            }
        }
        return "unknown";
    }

    public static String getFileType(String fPath) {
        String type;
        if (null == fPath) {
            return "*/*";
        }

        // For uppercase compatible
        fPath = fPath.toLowerCase(Locale.ROOT);
        File file = new File(fPath);
        try {
            fPath = file.getCanonicalPath();
            // Without a dot, lastIndexOf gives -1, so the whole path becomes the extension and no
            // list matches, giving CONTENT_TYPE_OTHER.
            String fileEndFix = fPath.substring(fPath.lastIndexOf(".") + 1);

            // Checked from highest to lowest priority
            if (isListedSuffix(powerpointFileSuffix, fileEndFix)) {
                type = "application/vnd.ms-powerpoint";
            } else if (fPath.endsWith(".doc")) {
                type = "application/msword";
            } else if (isListedSuffix(videoFileSuffix, fileEndFix)) {
                type = "video/*";
            } else if (isListedSuffix(imageFileSuffix, fileEndFix)) {
                type = "image/*";
            } else if (fPath.endsWith(".zip")) {
                type = "application/zip";
            } else if (fPath.endsWith(".pdf")) {
                type = "application/pdf";
            } else if (isListedSuffix(textFileSuffix, fileEndFix)) {
                type = "text/*";
            } else if (isListedSuffix(audioFileSuffix, fileEndFix)) {
                type = "audio/*";
            } else {
                type = CONTENT_TYPE_OTHER;
            }

        } catch (IOException e) {
            return null;
        }
        return type;
    }

    /**
     * Matches whole entries only, so "mp3" is found in the audio list but "mp" is not.
     */
    private static boolean isListedSuffix(String suffixList, String suffix) {
        return Arrays.asList(suffixList.split("\\|")).contains(suffix);
    }

}
