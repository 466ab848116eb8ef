/*
 * Collects chat list entries, each with a kind, time, title and content, in insertion order. add,
 * copyItems and clear all lock the instance, so a copy never sees a half-finished add or clear.
 */
package app.im;

import java.util.ArrayList;
import java.util.List;

public class ChatItemList {
    public List<ChatListItem> items;

    public ChatItemList(long id) {
        this.items = new ArrayList();
    }

    public synchronized void add(int kind, long time, String title, String content) {
        ChatListItem chatListItem = new ChatListItem(kind, time, title, content);
        this.items.add(chatListItem);
    }

    /**
     * Returns a new list holding the same item references. Later adds or clears leave the copy's
     * size unchanged, but edits to an item show in both lists.
     */
    public synchronized List<ChatListItem> copyItems() {
        return new ArrayList(this.items);
    }

    public synchronized void clear() {
        this.items.clear();
    }

    public static class ChatListItem {
        public int kind;
        public String content;
        public long time;
        public String title;

        public ChatListItem(int kind, long time, String title, String content) {
            this.kind = kind;
            this.time = time;
            this.title = title;
            this.content = content;
        }

        public String getContent() {
            return this.content;
        }

        public long getTime() {
            return this.time;
        }

        public long getKind() {
            return this.kind;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
