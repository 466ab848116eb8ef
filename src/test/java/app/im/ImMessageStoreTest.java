/*
 * Exercises the message store directly through a content resolver: thread lookup by number, state
 * marks on outgoing texts, paged reads and group notices. setUp builds the SMS table URIs first
 * and only then a new ImMessageStore, clearing the static instance because init keeps the first
 * one. Rows are written through the store's own add methods or inserted raw through
 * ImMessageStore.resolver. They are read back both through the store's queries and through raw
 * cursors on the sms URI, and tearDown resets the shared messaging state.
 */
package app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rcs.db.RcsDatabaseHelper;

/**
 * The rules the message store rests on, over MessageProvider with the app's own sms store, set up
 * as AppContext.init sets it up (SmsTable URIs, then ImMessageStore.init).
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageStoreTest {
    /**
     * Plain 11-digit number; the thread test writes the same digits with a space and hyphens.
     */
    private static final String NUMBER = "13800000001";

    private ImMessageStore store;

    @Before
    public void setUp() {
        SmsTable.initUris();
        // init keeps the first instance of the process; this test's application gets a new one.
        ImMessageStore.instance = null;
        ImMessageStore.init(RuntimeEnvironment.getApplication());
        store = ImMessageStore.getInstance();
    }

    @After
    public void tearDown() {
        MessagingTestSupport.reset();
    }

    /**
     * Adds one text row to the thread and returns its message id; only thread, body and direction
     * vary, and every other argument is fixed.
     */
    private long addText(long thread, String body, boolean outgoing) {
        return store.addMessageEntryToUri(thread, NUMBER, body, "rcs.im", null, null, outgoing, false, null, null,
                null, null, true, -1, 1, null, 255);
    }

    /**
     * Reads one row by appending its id to the sms URI; the cursor is closed by
     * try-with-resources.
     */
    private int[] typeAndStatus(long msgId) {
        try (Cursor c = ImMessageStore.resolver.query(Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + msgId),
                new String[]{"type", "status"}, null, null, null)) {
            c.moveToFirst();
            return new int[]{c.getInt(0), c.getInt(1)};
        }
    }

    @Test
    public void oneNumberKeepsOneThreadWhateverItsSpelling() {
        // Spaces and hyphens are ignored in matching, so this spelling and NUMBER share a thread,
        // while a different last digit gets another one.
        long thread = store.getOrCreateThreadId("138 0000-0001");
        assertTrue(thread > 0);
        assertEquals(thread, store.getOrCreateThreadId(NUMBER));
        assertNotEquals(thread, store.getOrCreateThreadId("13800000002"));
        // Once the thread holds a message, the address is found through the message rows.
        addText(thread, "hi", false);
        assertEquals(thread, ImMessageStore.getConversationIdByAddress("138-0000-0001"));
        // An unknown address yields -1 instead of creating a thread.
        assertEquals(-1, ImMessageStore.getConversationIdByAddress("13900000000"));
    }

    @Test
    public void aCompletedOrFailedMessageKeepsItsStateAgainstLaterMarks() {
        long thread = store.getOrCreateThreadId(NUMBER);
        long shown = addText(thread, "a", true);
        long pending = addText(thread, "b", true);
        // A newly added outgoing text reads as type 4; after the sent and displayed marks it reads
        // as type 2 with status 0.
        assertEquals(4, typeAndStatus(shown)[0]);

        assertTrue(ImMessageStore.markOutgoingTextSent(shown));
        assertTrue(store.markOutgoingTextMessageStatusAsDisplayed2(shown));
        // Once displayed, a failure mark returns false and changes nothing.
        assertFalse(store.markOutgoingTextMessageStatusAsFailure2(shown));
        assertEquals(2, typeAndStatus(shown)[0]);
        assertEquals(0, typeAndStatus(shown)[1]);

        // At start-up every message still sending is failed, and a late report cannot revive it.
        assertTrue(ImMessageStore.markAllSendingMessageStatusAsFailed());
        // pending was never marked, so the start-up sweep moves it to type 5, status 64, while
        // shown keeps status 0.
        assertEquals(5, typeAndStatus(pending)[0]);
        assertEquals(64, typeAndStatus(pending)[1]);
        assertFalse(ImMessageStore.markOutgoingTextSent(pending));
        assertEquals(0, typeAndStatus(shown)[1]);
    }

    @Test
    public void pagesRunBackFromTheOffsetWithoutRepeatingItAndSkipDrafts() {
        long thread = store.getOrCreateThreadId(NUMBER);
        // Five texts with alternating direction, even indexes outgoing; the draft row inserted
        // afterwards must appear in no page.
        long[] ids = new long[5];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = addText(thread, "m" + i, i % 2 == 0);
        }
        ContentValues draft = new ContentValues();
        draft.put("address", NUMBER);
        draft.put("thread_id", thread);
        ImMessageStore.resolver.insert(SmsTable.SmsUris.DraftUri.draftUri, draft);

        // Offset -1 reads from the newest; count 2 returns ids[3] then ids[4], oldest first within
        // the page.
        List<Message2> newest = ImMessageStore.getMessageList2(thread, 1, -1, 2, false);
        assertEquals(2, newest.size());
        assertEquals(ids[3], newest.get(0).getKeyId());
        assertEquals(ids[4], newest.get(1).getKeyId());
        assertEquals("m4", newest.get(1).getBody());

        // With ids[3] as the offset, the page is the two messages before it, and ids[3] itself is
        // left out.
        List<Message2> older = ImMessageStore.getMessageList2(thread, 1, ids[3], 2, false);
        assertEquals(ids[1], older.get(0).getKeyId());
        assertEquals(ids[2], older.get(1).getKeyId());

        // The forward flag reads from ids[3] onwards and includes it, so only ids[3] and ids[4]
        // come back despite a count of 10.
        List<Message2> forward = ImMessageStore.getMessageList2(thread, 1, ids[3], 10, true);
        assertEquals(2, forward.size());
        assertEquals(ids[3], forward.get(0).getKeyId());
        // A 1-1 message's time is read from the store in use, not from the system SMS provider.
        long date;
        try (Cursor c = ImMessageStore.resolver.query(Uri.withAppendedPath(SmsTable.SmsUris.smsUri, "" + ids[4]),
                new String[]{"date"}, null, null, null)) {
            c.moveToFirst();
            date = c.getLong(0);
        }
        assertTrue(date > 0);
        assertEquals(date, ImMessageStore.getDateTimeByMessageId(RuntimeEnvironment.getApplication(), ids[4], 1).longValue());
    }

    @Test
    public void groupThreadListsItsNoticesWithTheirFixedTextBesideFileMessages() {
        // The notice added to thread + 1 checks that the list keeps to a single thread.
        long thread = 42;
        long kicked = store.addGroupRemovedTextGroupMessage(thread, true);
        store.addGroupTransferChairMainGroupMessage(thread, "+8613800000009");
        store.addGroupEndRemovedTextGroupMessage(thread, true);
        store.addGroupRemovedTextGroupMessage(thread + 1, true);
        // A received vCard file message (type 107) in the same thread.
        ContentValues file = new ContentValues();
        file.put("thread_id", thread);
        file.put("type", 107);
        file.put("chat_type", 2);
        ImMessageStore.resolver.insert(GroupMessageDao.chatGroupMessageUri, file);

        // Chat type 2 selects group messages: the three notices come first in insertion order, and
        // the raw file row comes last, read as kind 8.
        List<Message2> list = ImMessageStore.getMessageList2(thread, 2, -1, 10, false);
        assertEquals(4, list.size());
        assertEquals(8, list.get(3).getPriority());
        assertEquals(kicked, list.get(0).getKeyId());
        assertEquals("You are kicked from the group chat", list.get(0).getBody());
        assertEquals("You transfer the chairman of this group", list.get(1).getBody());
        assertEquals("You are kicked from the group chat", list.get(2).getBody());
        // Notice type 61 reads back as message kind 15.
        assertEquals(15, list.get(0).getPriority());
    }
}
