package msgid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import host.HostApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Message ids between the SDK and the messaging app's rcsim provider, and the operate code a new
 * group message takes from the group's newest one.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupOperateCodesTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        HostApps.install();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private long insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(resolver.insert(Uri.parse("content://rcsim/" + table), values));
    }

    @Test
    public void idsMapBothWaysInTheTableOfTheChatType() {
        // Both rows carry SDK id 77, so the chat type picks the table: type 1 reads chat, and
        // types 2 and 3 read rcs_group_message.
        long chatRow = insert("chat", "address", "+8613800000001", "sdk_sms_id", 77);
        long groupRow = insert("rcs_group_message", "thread_id", 5, "sdk_rcs_group_message_id", 77);
        assertEquals(chatRow, GroupOperateCodes.toLocalMsgId(77, 1, context));
        assertEquals(groupRow, GroupOperateCodes.toLocalMsgId(77, 2, context));
        assertEquals(groupRow, GroupOperateCodes.toLocalMsgId(77, 3, context));
        assertEquals(77, GroupOperateCodes.toSdkMsgId(chatRow, 1, context));
        // An SDK id with no matching row gives 0, not an exception.
        assertEquals(0, GroupOperateCodes.toLocalMsgId(78, 1, context));
    }

    @Test
    public void operateCodeIsThatOfTheNewestMessageOfTheNamedGroup() {
        insert("rcs_groups", "name", "group-a", "thread_id", 9);
        insert("rcs_group_message", "thread_id", 9, "date", 100, "operate_code", 1);
        long newest = insert("rcs_group_message", "thread_id", 9, "date", 200, "operate_code", 3);
        // This row has the latest date of all but sits in thread 8, so it must be ignored. That
        // shows the lookup is limited to group-a's thread 9.
        insert("rcs_group_message", "thread_id", 8, "date", 300, "operate_code", 5);
        String id = GroupOperateCodes.queryGroupMessageId(context, "group-a");
        assertEquals(String.valueOf(newest), id);
        assertEquals(3, GroupOperateCodes.queryOperateCode(context, id));
        // An unknown group name gives a null id, and a null id gives operate code 0.
        assertNull(GroupOperateCodes.queryGroupMessageId(context, "group-b"));
        assertEquals(0, GroupOperateCodes.queryOperateCode(context, null));
    }
}
