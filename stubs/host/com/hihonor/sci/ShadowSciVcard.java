package com.hihonor.sci;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native SCI library's vCard handling (SciVcard): a card by handle holding the
 * name parts (item 0: FIRSTNAME, MIDDLENAME, FAMILYNAME), the full name (item 1) and the phone
 * numbers (item 2: CELL, WORK, HOME; each read of a kind gives its next number, then null),
 * written to and read from vCard 3.0 files (N, FN, TEL;TYPE=...).
 */
@DoNotInstrument
@Implements(value = SciVcard.class, isInAndroidSdk = false)
public class ShadowSciVcard {
    private static final String[] NAME_PARTS = {"FAMILYNAME", "FIRSTNAME", "MIDDLENAME"};

    /** One card: values by "item/key", and the read position of each. */
    static final class Card {
        final Map<String, List<String>> values = new HashMap<>();
        final Map<String, Integer> cursors = new HashMap<>();

        void add(int item, String key, String value) {
            values.computeIfAbsent(item + "/" + key, k -> new ArrayList<>()).add(value);
        }

        String first(int item, String key) {
            List<String> list = values.get(item + "/" + key);
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    static final class State {
        long nextHandle = 1;
        final Map<Long, Card> cards = new HashMap<>();
    }

    private static State st() {
        return SciStandIn.state(State.class);
    }

    private static Card card(long handle) {
        State st = st();
        synchronized (st) {
            return st.cards.get(handle);
        }
    }

    private static long newCard(Card card) {
        State st = st();
        synchronized (st) {
            long handle = st.nextHandle++;
            st.cards.put(handle, card);
            return handle;
        }
    }

    @Implementation
    protected static int create(long[] handle) {
        if (handle == null || handle.length == 0) {
            return 1;
        }
        handle[0] = newCard(new Card());
        return 0;
    }

    @Implementation
    protected static int delete(long handle) {
        State st = st();
        synchronized (st) {
            return st.cards.remove(handle) != null ? 0 : 1;
        }
    }

    /**
     * Name parts and the full name replace the earlier value; numbers are added.
     */
    @Implementation
    protected static int setInfo(long handle, int item, String key, String value) {
        Card card = card(handle);
        if (card == null) {
            return 1;
        }
        if (item != SciVcard.VCARD_ITEM_TEL) {
            card.values.remove(item + "/" + key);
        }
        card.add(item, key, value);
        return 0;
    }

    @Implementation
    protected static String getInfo(long handle, int item, String key) {
        Card card = card(handle);
        if (card == null) {
            return null;
        }
        if (item != SciVcard.VCARD_ITEM_TEL) {
            return card.first(item, key);
        }
        String slot = item + "/" + key;
        List<String> list = card.values.get(slot);
        int next = card.cursors.getOrDefault(slot, 0);
        if (list == null || next >= list.size()) {
            return null;
        }
        card.cursors.put(slot, next + 1);
        return list.get(next);
    }

    @Implementation
    protected static int saveFile(long handle, String path) {
        Card card = card(handle);
        if (card == null) {
            return 1;
        }
        StringBuilder text = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        text.append("N:");
        for (String part : NAME_PARTS) {
            String value = card.first(SciVcard.VCARD_ITEM_NAME, part);
            text.append(value == null ? "" : value).append(';');
        }
        text.append(";\r\n");
        String fullName = card.first(SciVcard.VCARD_ITEM_FULLNAME, SciVcard.VCARD_FAMILYNAME);
        if (fullName != null) {
            text.append("FN:").append(fullName).append("\r\n");
        }
        for (String kind : new String[] {SciVcard.VCARD_CELL_TEL, SciVcard.VCARD_WORK_TEL, SciVcard.VCARD_HOME_TEL}) {
            List<String> numbers = card.values.get(SciVcard.VCARD_ITEM_TEL + "/" + kind);
            for (String number : numbers == null ? new ArrayList<String>() : numbers) {
                text.append("TEL;TYPE=").append(kind).append(':').append(number).append("\r\n");
            }
        }
        text.append("END:VCARD\r\n");
        try {
            java.io.File file = new java.io.File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    @Implementation
    protected static int loadFile(long[] handle, String path) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return 1;
        }
        Card card = new Card();
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).toUpperCase();
            String value = line.substring(colon + 1).trim();
            if (name.equals("N")) {
                String[] parts = value.split(";", -1);
                for (int i = 0; i < NAME_PARTS.length && i < parts.length; i++) {
                    if (!parts[i].isEmpty()) {
                        card.add(SciVcard.VCARD_ITEM_NAME, NAME_PARTS[i], parts[i]);
                    }
                }
            } else if (name.equals("FN")) {
                card.add(SciVcard.VCARD_ITEM_FULLNAME, SciVcard.VCARD_FAMILYNAME, value);
            } else if (name.startsWith("TEL")) {
                String kind = name.contains(SciVcard.VCARD_WORK_TEL) ? SciVcard.VCARD_WORK_TEL
                        : name.contains(SciVcard.VCARD_HOME_TEL) ? SciVcard.VCARD_HOME_TEL : SciVcard.VCARD_CELL_TEL;
                card.add(SciVcard.VCARD_ITEM_TEL, kind, value);
            }
        }
        if (handle != null && handle.length > 0) {
            handle[0] = newCard(card);
        }
        return 0;
    }
}
