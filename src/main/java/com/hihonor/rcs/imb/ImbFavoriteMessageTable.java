package com.hihonor.rcs.imb;

import android.net.Uri;

import com.hihonor.rcs.message.provider.MessageProvider;

/**
 * The IM backup copy of the favourite messages: Favorite_message_temp.
 */
public final class ImbFavoriteMessageTable {
    public static final Uri CONTENT_URI =
            Uri.withAppendedPath(MessageProvider.BASE_URI, MessageProvider.IMB_FAVORITECHAT_BASE_PATH);

    private ImbFavoriteMessageTable() {
    }
}
