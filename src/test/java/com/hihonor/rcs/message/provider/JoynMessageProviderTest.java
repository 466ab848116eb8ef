/*
 * Checks, on Robolectric, that rows written through the joyn chat URIs share the database and
 * threads of the sms store. setUp stores the application in AppContext.context and registers the
 * providers before taking the resolver, and tearDown closes the helper and resets the
 * RcsDatabaseHelper instance so each test opens its own database. The single test runs in order:
 * it inserts an sms to obtain a thread, files a chat row in that thread, reads it through the
 * conversation and thread views, updates it, then deletes the conversation.
 */
package com.hihonor.rcs.message.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.im.AppContext;
import app.rcs.db.RcsDatabaseHelper;

/**
 * The GSMA joyn view, content://org.gsma.joyn.chat/..., over the database MessageProvider
 * writes. Its authority reaches it as the app joins it: AppContext.registerProviders reads it
 * from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class JoynMessageProviderTest {
    private static final Uri JOYN = Uri.parse("content://org.gsma.joyn.chat");

    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Set first, because the resolver below is taken from AppContext.context.
        AppContext.context = RuntimeEnvironment.getApplication();
        AppContext.registerProviders();
        resolver = AppContext.context.getContentResolver();
    }

    @After
    public void tearDown() {
        // Closing alone would leave the shared instance holding a closed database; the reset makes
        // the next test build a new one.
        MessageProvider.mDatabaseHelper.close();
        RcsDatabaseHelper.resetInstance();
    }

    private Uri joyn(String path) {
        return Uri.withAppendedPath(JOYN, path);
    }

    @Test
    public void chatRowsJoinTheirExtensionAndThreadsShowTheirAddress() {
        // MessageProvider files the message under the thread of its address.
        ContentValues sms = new ContentValues();
        sms.put("address", "+8613800000003");
        sms.put("body", "from the sms store");
        // The sms insert is only a way to get a thread for the address; its thread_id is reused by
        // the chat row below.
        Uri smsUri = resolver.insert(Uri.parse("content://com.hihonor.rcs.messaging/sms_inbox"), sms);
        long thread;
        try (Cursor c = resolver.query(smsUri, new String[]{"thread_id"}, null, null, null)) {
            c.moveToFirst();
            thread = c.getLong(0);
        }

        ContentValues chat = new ContentValues();
        chat.put("address", "+8613800000003");
        chat.put("body", "joyn text");
        chat.put("thread_id", (int) thread);
        Uri chatUri = resolver.insert(joyn("chat"), chat);
        long id = ContentUris.parseId(chatUri);
        assertTrue(id > 0);

        // The chat row appears here with msg_id equal to the id its insert returned, and with a
        // non-empty global_id although none was put, so the provider supplies one.
        try (Cursor c = resolver.query(joyn("conversation_message/" + thread), null, null, null, "_id")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(c.getColumnIndex("msg_id")));
            assertEquals("joyn text", c.getString(c.getColumnIndex("body")));
            assertEquals(2, c.getInt(c.getColumnIndex("type")));
            assertFalse(TextUtils.isEmpty(c.getString(c.getColumnIndex("global_id"))));
        }
        // The thread view reports the thread's address under chat_uri.
        try (Cursor c = resolver.query(joyn("thread/" + thread), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("+8613800000003", c.getString(c.getColumnIndex("chat_uri")));
        }
        // One thread in all: the sms and the chat row share the thread rather than creating a
        // second one.
        try (Cursor c = resolver.query(joyn("thread"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Addressed by id, the update must touch exactly the one chat row.
        assertEquals(1, resolver.update(joyn("chat/" + id), read, null, null));
        try (Cursor c = resolver.query(joyn("chat/" + id), new String[]{"read"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // An update that does not name the read state keeps it.
        ContentValues status = new ContentValues();
        status.put("status", 32);
        // Selected by thread and naming only status; the read check after it shows read stays 1.
        resolver.update(joyn("chat"), status, "thread_id=" + thread, null);
        try (Cursor c = resolver.query(joyn("chat/" + id), new String[]{"read"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        // Deleting the conversation takes the sms rows and their extensions.
        assertEquals(2, resolver.delete(joyn("conversation_message/" + thread), null, null));
        // The delete counted 2 because the thread held the sms row and the chat row, and both
        // views are now empty.
        try (Cursor c = resolver.query(joyn("chat"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = resolver.query(Uri.parse("content://com.hihonor.rcs.messaging/msgext"), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
