// Stand-in for the vendor UI kit's search.GroupConversation2: the search behaviour of an edit field. It
// turns the search and enter keys into a search event for the listener that the field was given.
package search;

import android.content.Context;
import android.view.KeyEvent;

public class GroupConversation2 {
    /** Told when the user asks to search from the field. */
    public interface OnSearchEventListener {
        boolean onSearchEvent(int keyCode, KeyEvent event);
    }

    private OnSearchEventListener listener;

    public GroupConversation2(Context context) {
    }

    public void setOnSearchEventListener(OnSearchEventListener listener) {
        this.listener = listener;
    }

    public OnSearchEventListener getOnSearchEventListener() {
        return listener;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        boolean isSearchKey = keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER;
        return isSearchKey && listener != null && listener.onSearchEvent(keyCode, event);
    }
}
