package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SCI library's participant lists (SciPartp): lists of participants by
 * handle, each participant with the fields lstGetPartpNative hands out (0 URL-encoded display
 * name, 1 URI, 2 status, 3 role, 4 type), and group lists (lstGetGrpInfoNative: 0 URL-encoded
 * name, 1 chat URI, 2 conversation id).
 */
@DoNotInstrument
@Implements(value = SciPartp.class, isInAndroidSdk = false)
public class ShadowSciPartp {
    /** Participant status: in the group. */
    static final String STATUS_JOINED = "0";
    /** Participant role: the chairman (2, as ChatGroupRestore reads it); "0" a plain member. */
    static final String ROLE_CHAIRMAN = "2";

    static final class State {
        long nextHandle = 1;
        final Map<Long, List<String[]>> lists = new HashMap<>();
        final Map<Long, List<String[]>> groupLists = new HashMap<>();
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    /**
     * Makes a list of the given participants (each: name, URI, status, role, type).
     */
    static long createList(List<String[]> participants) {
        State st = st();
        synchronized (st) {
            long handle = st.nextHandle++;
            List<String[]> list = new ArrayList<>();
            for (String[] partp : participants) {
                list.add(partp.clone());
            }
            st.lists.put(handle, list);
            return handle;
        }
    }

    /**
     * The participants of a list (copies), or an empty list for an unknown handle.
     */
    static List<String[]> participants(long handle) {
        State st = st();
        synchronized (st) {
            List<String[]> list = st.lists.get(handle);
            List<String[]> out = new ArrayList<>();
            if (list != null) {
                for (String[] partp : list) {
                    out.add(partp.clone());
                }
            }
            return out;
        }
    }

    /**
     * Makes a group list of entries (each: name, chat URI, conversation id).
     */
    static long createGroupList(List<String[]> groups) {
        State st = st();
        synchronized (st) {
            long handle = st.nextHandle++;
            st.groupLists.put(handle, new ArrayList<>(groups));
            return handle;
        }
    }

    @Implementation
    protected static long lstCreate() {
        return createList(new ArrayList<String[]>());
    }

    @Implementation
    protected static long lstCreateWithType(int opt) {
        return lstCreate();
    }

    @Implementation
    protected static int lstDelete(long partpLst) {
        State st = st();
        synchronized (st) {
            return st.lists.remove(partpLst) != null ? 0 : 1;
        }
    }

    @Implementation
    protected static long lstClone(long partpLst) {
        return createList(participants(partpLst));
    }

    /**
     * Adds a participant: the first text is its display name, the second its address (the app
     * passes the number there), kept as a URI. Returns the participant's handle (its position + 1).
     */
    @Implementation
    protected static long lstAddPartp(long partpLst, String name, String address) {
        State st = st();
        synchronized (st) {
            List<String[]> list = st.lists.get(partpLst);
            if (list == null || address == null) {
                return 0;
            }
            list.add(new String[] {name, ShadowSciCfg.adjustNumberToUriXNative(address), STATUS_JOINED, "0", "0"});
            return list.size();
        }
    }

    @Implementation
    protected static int lstRmvPartp(long partpLst, long partp) {
        State st = st();
        synchronized (st) {
            List<String[]> list = st.lists.get(partpLst);
            if (list == null || partp < 1 || partp > list.size()) {
                return 1;
            }
            list.remove((int) partp - 1);
            return 0;
        }
    }

    @Implementation
    protected static int lstGetSize(long partpLst) {
        State st = st();
        synchronized (st) {
            List<String[]> list = st.lists.get(partpLst);
            return list == null ? 0 : list.size();
        }
    }

    @Implementation
    protected static long lstFindPartp(long partpLst, String partpUri) {
        List<String[]> list = participants(partpLst);
        for (int i = 0; i < list.size(); i++) {
            if (partpUri != null && ShadowSciCfg.compareUriNative(list.get(i)[1], partpUri)) {
                return i + 1;
            }
        }
        return 0;
    }

    @Implementation
    protected static int setWithPartpLst(long partpLst, boolean isInclude) {
        SciStandIn.record("SciPartp.setWithPartpLst", partpLst, isInclude);
        return 0;
    }

    @Implementation
    protected static long lstGetPartp(long partpLst, int index, String[] fields) {
        List<String[]> list = participants(partpLst);
        if (index < 0 || index >= list.size() || fields == null) {
            return 0;
        }
        String[] partp = list.get(index);
        System.arraycopy(partp, 0, fields, 0, Math.min(partp.length, fields.length));
        return index + 1;
    }

    @Implementation
    protected static int lstGrpDelete(long grpPartpLst) {
        State st = st();
        synchronized (st) {
            return st.groupLists.remove(grpPartpLst) != null ? 0 : 1;
        }
    }

    @Implementation
    protected static int lstGetGrpListSize(long grpLstSet) {
        State st = st();
        synchronized (st) {
            List<String[]> groups = st.groupLists.get(grpLstSet);
            return groups == null ? 0 : groups.size();
        }
    }

    @Implementation
    protected static long lstGetGrpInfo(long grpLstSet, int index, String[] fields) {
        State st = st();
        synchronized (st) {
            List<String[]> groups = st.groupLists.get(grpLstSet);
            if (groups == null || index < 0 || index >= groups.size() || fields == null) {
                return 0;
            }
            String[] group = groups.get(index);
            System.arraycopy(group, 0, fields, 0, Math.min(group.length, fields.length));
            return index + 1;
        }
    }
}
