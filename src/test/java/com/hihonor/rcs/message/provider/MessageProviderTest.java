/*
 * Exercises MessageProvider through its content URIs. The helpers wrap insert and query: insertSms
 * writes to a box path, longOf reads one column of the first row, and count returns the number of
 * rows a selection matches. The first test follows sms threading, the message extension table and
 * deletion by conversation, by thread and by single message. The second builds two group threads
 * with a member, message and file each, then deletes one group by name and checks that only that
 * thread's rows go. tearDown closes the helper and resets the RcsDatabaseHelper instance so each
 * test opens its own database.
 */
package com.hihonor.rcs.message.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rcs.db.RcsDatabaseHelper;

/**
 * MessageProvider as other code reaches it: content://com.hihonor.rcs.messaging/... from a
 * ContentResolver, with the app's own sms store (the default, SmsTable.isSystemSms() false).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageProviderTest {
    private static final Uri BASE = Uri.parse("content://com.hihonor.rcs.messaging");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() {
        MessageProvider.mDatabaseHelper.close();
        RcsDatabaseHelper.resetInstance();
    }

    private Uri uri(String path) {
        return Uri.withAppendedPath(BASE, path);
    }

    /**
     * The box path decides the stored type: sms_inbox rows read back as type 1, sms_outbox rows as
     * type 4.
     */
    private Uri insertSms(String box, String address, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        return resolver.insert(uri(box), values);
    }

    /**
     * Expects the URI to match at least one row; only the first row's value is returned.
     */
    private long longOf(Uri uri, String column) {
        try (Cursor c = resolver.query(uri, new String[]{column}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * With no arguments null is passed instead of an empty array, so a selection such as
     * "thread_id=?" gets its value and a null selection gets no arguments.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void smsConversationKeepsOneThreadPerAddressAndIsDeletedWithItsRows() {
        Uri first = insertSms("sms_inbox", "+8613800000001", "hello");
        Uri second = insertSms("sms_outbox", "+8613800000001", "reply");
        Uri other = insertSms("sms_inbox", "+8613800000002", "other");
        long thread = longOf(first, "thread_id");
        // Inbox and outbox messages for the same address fall in one thread, while another address
        // gets its own.
        assertEquals(thread, longOf(second, "thread_id"));
        assertNotEquals(thread, longOf(other, "thread_id"));
        assertEquals(1, longOf(first, "type"));
        assertEquals(4, longOf(second, "type"));
        // The mms-sms/threadID form answers the same thread for the address.
        Uri threadIdUri = uri("sms_threadID").buildUpon().appendQueryParameter("recipient", "+8613800000001").build();
        assertEquals(thread, longOf(threadIdUri, "_id"));
        // Two inbox rows, first and other; the outbox reply is not counted.
        assertEquals(2, count(uri("sms_inbox"), null));

        ContentValues ext = new ContentValues();
        ext.put("msg_id", ContentUris.parseId(first));
        ext.put("thread_id", thread);
        ext.put("global_id", "g-1");
        Uri extUri = resolver.insert(uri("msgext"), ext);
        assertEquals(ContentUris.parseId(first), longOf(uri("msgext/globalmessage/g-1"), "msg_id"));
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // The path carries the message id, not the extension row's id, yet it reaches the same
        // row, as the read back through extUri shows.
        assertEquals(1, resolver.update(uri("msgext/message/" + ContentUris.parseId(first)), read, null, null));
        assertEquals(1, longOf(extUri, "read"));

        // Deleting the conversation removes its two sms rows but leaves the extension row: the
        // thread delete after it still finds and removes 1.
        assertEquals(2, resolver.delete(uri("sms_conversations/" + thread), null, null));
        assertEquals(1, resolver.delete(uri("msgext/thread/" + thread), null, null));
        assertEquals(0, count(uri("sms"), "thread_id=?", String.valueOf(thread)));
        // Only the message of the other address is left.
        assertEquals(1, count(uri("sms"), null));
        assertEquals(0, count(uri("msgext"), null));

        // A single message goes by its id; its thread goes with the last of its messages.
        long otherThread = longOf(other, "thread_id");
        // The message's own URI deletes just that row.
        assertEquals(1, resolver.delete(other, null, null));
        assertEquals(0, count(uri("sms"), null));
        Uri otherThreadId = uri("sms_threadID").buildUpon().appendQueryParameter("recipient", "+8613800000002").build();
        // After its last message is gone the address is given a new thread id, so the old thread
        // was removed with the message.
        assertNotEquals(otherThread, longOf(otherThreadId, "_id"));
    }

    @Test
    public void groupConversationsAreDeletedWithTheirMembersMessagesAndFiles() {
        // Threads 7 and 8 get identical rows; 8 is the control that must survive the delete of 7.
        for (long thread = 7; thread <= 8; thread++) {
            ContentValues group = new ContentValues();
            group.put("thread_id", thread);
            group.put("name", "grp" + thread);
            group.put("status", 3);
            resolver.insert(uri("chatgroup"), group);
            ContentValues member = new ContentValues();
            member.put("thread_id", thread);
            member.put("rcs_id", "+861380000000" + thread);
            resolver.insert(uri("chatmember"), member);
            ContentValues message = new ContentValues();
            message.put("thread_id", thread);
            message.put("body", "hi");
            resolver.insert(uri("chatgroupmessage"), message);
            ContentValues file = new ContentValues();
            file.put("thread_id", thread);
            file.put("chat_type", 2);
            resolver.insert(uri("filetransfer"), file);
        }
        assertEquals(1, count(uri("chatgroup/thread/7"), null));

        // Selected by group name, the delete counts one group but also removes that thread's
        // members, messages and file transfers, as the checks below show.
        assertEquals(1, resolver.delete(uri("groups_members_message_fileshare"), "name IN ('grp7')", null));

        assertEquals(0, count(uri("chatgroup/thread/7"), null));
        assertEquals(0, count(uri("chatmember/thread/7"), null));
        assertEquals(0, count(uri("chatgroupmessage/thread/7"), null));
        assertEquals(0, count(uri("filetransfer/thread/7"), null));
        assertEquals(1, count(uri("chatgroup/thread/8"), null));
        assertEquals(1, count(uri("chatmember/thread/8"), null));
        assertEquals(1, count(uri("chatgroupmessage/thread/8"), null));
        assertEquals(1, count(uri("filetransfer/thread/8"), null));
    }
}
