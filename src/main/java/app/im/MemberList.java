package app.im;

import java.util.ArrayList;
import java.util.List;

/**
 * Group member list
 */
public class MemberList {
    public List<ChatMemberEntry> members = new ArrayList<ChatMemberEntry>();

    public MemberList(long groupId) {

    }

    /**
     * add group member
     */
    public void addMember(ChatMemberEntry member) {
        members.add(member);
    }

    /**
     * get group member list
     */
    public List<ChatMemberEntry> getMembers() {
        // Returns the backing list itself, so changes by callers show up here and clearMembers
        // also empties what they hold.
        return members;
    }

    /**
     * clear group member list
     */
    public void clearMembers() {
        members.clear();
    }
}
