/*
 * Holds the text a search matched in and the begin and end of the range to highlight, serializable
 * with a fixed serialVersionUID.
 */
package com.hihonor.rcs.contact;

import com.hihonor.rcs.log.LogApi;

import java.io.Serializable;

public class SearchMatchInfo implements Serializable {
    private static final String TAG = "Contact_SearchMatchInfo";

    private static final long serialVersionUID = -5703287413473246885L;
    private String content;
    private int begin;
    private int end;

    public SearchMatchInfo(String content, int begin, int end) {
        this.content = content;
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        // begin is returned only if it indexes a character of content, 0 to length minus 1;
        // anything else, including null content, is logged and read as 0.
        if (null != content && begin >= 0 && begin < content.length()) {
            return begin;
        }
        LogApi.d(TAG, "content=" + content + ", begin=" + begin);
        return 0;
    }

    public String getContent() {
        return content;
    }

    public int getEnd() {
        // end may equal the length since it is exclusive: with content "abc", end 3 returns 3 and
        // end 4 returns 0.
        if (null != content && end >= 0 && end <= content.length()) {
            return end;
        }
        LogApi.d(TAG, "content=" + content + ", end=" + end);
        return 0;
    }
}
