/*
 * Holds one group chat's data as public mutable fields with matching accessors, so callers can
 * read or write a value either way. Identity rests on recordId and threadId plus a
 * case-insensitive name match in equals. hashCode folds in only the two ids, so equal objects
 * always get equal hashes. Nothing is validated or synchronized, and values are stored exactly as
 * passed, null strings included.
 */
package app.im;

import com.hihonor.rcs.log.LogApi;

public class ChatGroupInfo {
    /**
     * One of the two ids that both equals and hashCode compare. Changing it or recordId while the
     * object sits in a hash-based collection moves it to a different bucket.
     */
    public long threadId;
    public long recordId;
    public long lastTime;
    public long scGroupId;
    public String creatorUri;
    public String lastMessage;
    public String subject;
    public String extra;
    public String avatarPath;
    public int type;
    public int status;
    public int mute;
    public int pinned;
    public int memberCount;
    /**
     * Like retryTimes below, this field has no getter or setter in this class, and toString is the
     * only method here that reads it.
     */
    public int unreadCount;
    /**
     * Compared with equalsIgnoreCase in equals but left out of hashCode, so renaming a group keeps
     * its hash. Two entries that differ only in the case of their names are equal.
     */
    public String name;
    public String alias;
    public String tag;
    public String announcement;
    public String remark;
    public String notice;
    public int retryTimes;
    public boolean silent;
    public boolean selected;

    public ChatGroupInfo() {
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPinned(int pinned) {
        this.pinned = pinned;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setScGroupId(long scGroupId) {
        // Logs the new id at debug level under the tag ChatGroupEntry before storing it; it is the
        // only setter here with a side effect.
        LogApi.d("ChatGroupEntry", "setScGroupId = " + scGroupId);
        this.scGroupId = scGroupId;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLastMessage() {
        return this.lastMessage;
    }

    public String getCreatorUri() {
        return this.creatorUri;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getSubject() {
        return this.subject;
    }

    public long getLastTime() {
        return this.lastTime;
    }

    public String getAvatarPath() {
        return this.avatarPath;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public int getPinned() {
        return this.pinned;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public int getMute() {
        return this.mute;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public String getNotice() {
        return this.notice;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public long getRecordId() {
        return this.recordId;
    }

    public String getTag() {
        return this.tag;
    }

    public long getScGroupId() {
        return this.scGroupId;
    }

    public String getAnnouncement() {
        return this.announcement;
    }

    public int getStatus() {
        return this.status;
    }

    public String getRemark() {
        return this.remark;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is logged as an error and yields false instead of throwing.
        if (obj == null) {
            LogApi.e("ChatGroupEntry", "equals: obj is null.");
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChatGroupInfo)) {
            return false;
        }
        ChatGroupInfo groupEntry = (ChatGroupInfo) obj;
        String thatName = groupEntry.getName();
        // Names match when both are null or when they are equal ignoring case. "Team" and "TEAM"
        // pass; null against "Team" fails in either order, since equalsIgnoreCase returns false
        // for a null argument.
        if (this.name == null) {
            if (thatName != null) {
                return false;
            }
        } else if (!this.name.equalsIgnoreCase(thatName)) {
            return false;
        }
        // Once the names match, both ids must match exactly; lastTime, status and the other fields
        // never affect equality.
        return this.recordId == groupEntry.getRecordId() && this.threadId == groupEntry.getThreadId();
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into 32 bits by xoring its high and low halves, as Long.hashCode
        // does, then combines them as 31*a+b. For recordId 1 and threadId 2 the result is 31*1+2 =
        // 33, and overflow simply wraps.
        return 31 * (int) (this.recordId ^ (this.recordId >>> 32)) + (int) (this.threadId ^ (this.threadId >>> 32));
    }


    @Override
    public String toString() {
        // Prints the ids, name, type, status and counters only; subject, lastMessage,
        // announcement, notice, remark and avatarPath are left out.
        return "ChatGroupInfo: recordId=" + this.recordId
                + "; threadId=" + this.threadId
                + "; scGroupId=" + this.scGroupId
                + "; name=" + this.name
                + "; type=" + this.type
                + "; status=" + this.status
                + "; unReadCount=" + this.unreadCount
                + "; memberCount=" + this.memberCount
                + "; retrytimes =" + this.retryTimes;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setCreatorUri(String creatorUri) {
        this.creatorUri = creatorUri;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
