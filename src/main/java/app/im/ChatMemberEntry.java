/*
 * Holds one chat member row as a mutable bean: record id, thread id, RCS URI, nickname, role,
 * status and group management type. Its identity is its RCS URI alone.
 * ChatMemberTable.toContentValues builds its insert values from these getters, so a field added
 * here reaches the provider only if that method also writes it.
 */
package app.im;

import android.content.Context;

import com.hihonor.rcs.log.LogApi;

public class ChatMemberEntry {
    public long recordId;
    public long threadId;
    public String rcsUri;
    public String nickname;
    public int role;
    public int status;
    public int groupManageType;

    public ChatMemberEntry() {
    }


    public int getGroupManageType() {
        return this.groupManageType;
    }


    public String getNickname() {
        return this.nickname;
    }


    public String getRcsUri() {
        return this.rcsUri;
    }


    public long getRecordId() {
        return this.recordId;
    }


    public int getRole() {
        return this.role;
    }


    public int getStatus() {
        return this.status;
    }


    public long getThreadId() {
        return this.threadId;
    }


    public void setGroupManageType(int groupManageType) {
        this.groupManageType = groupManageType;
    }


    /**
     * Equality depends only on rcsUri, compared through Participant.sameIgnoreCase. Two entries
     * with different record or thread ids but matching URIs are therefore equal. A null argument
     * is logged as an error before false is returned.
     */
    public boolean equals(Object obj) {
        if (null == obj) {
            LogApi.e("ChatMemberEntry", "equals: obj is null.");
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChatMemberEntry)) {
            return false;
        }
        ChatMemberEntry other = (ChatMemberEntry) obj;
        return Participant.sameIgnoreCase(rcsUri, other.getRcsUri());
    }


    public void setNickname(String nick) {
        nickname = nick;
    }


    /**
     * Derived from rcsUri alone, through Participant.hashIgnoreCase, to pair with equals, which
     * also looks only at that field.
     */
    public int hashCode() {
        return Participant.hashIgnoreCase(rcsUri);
    }


    public void setRcsUri(String uri) {
        rcsUri = uri;
    }


    public void setRecordId(long id) {
        this.recordId = id;
    }


    public void setRole(int role2) {
        role = role2;
    }


    public void setStatus(int status2) {
        status = status2;
    }


    public void setThreadId(long groupId) {
        threadId = groupId;
    }


    /**
     * Leaves out role and groupManageType, and labels the text ChatMemberInfo.
     */
    public String toString() {
        return "ChatMemberInfo: " + "recordId=" + recordId + "; threadId=" + threadId
                + "; nickname=" + nickname + "; rcsUri=" + rcsUri + "; status=" + status;
    }


    /**
     * The Context argument is neither stored nor read. The id argument goes to recordId, and every
     * other argument goes to the field it matches.
     */
    public ChatMemberEntry(Context mContext, long id, long threadId, String rcsUri,
                           String nickname, int role, int status, int groupManageType) {
        this.recordId = id;
        this.threadId = threadId;
        this.rcsUri = rcsUri;
        this.nickname = nickname;
        this.role = role;
        this.status = status;
        this.groupManageType = groupManageType;
    }
}
