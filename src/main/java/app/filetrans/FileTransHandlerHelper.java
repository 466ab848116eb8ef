/*
 * Static helpers for file transfer, built around the rcsim content provider and device services.
 * They find file_trans rows by SDK id or by message id and chat type, update file_trans rows and
 * queue them for sync. They also decide whether storage, network, Wi‑Fi and auto‑accept settings
 * allow a transfer, and size image thumbnails. getFtRowIdBySdkId resolves a message id and passes
 * it to queryRcsMsgId, and handleFileIcon chains computeThumbnailSize with
 * computePowerOfTwoSampleSize and calculateInSampleSize. The only shared state is the cached
 * height-column flag, guarded by LOCK.
 */
package app.filetrans;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hihonor.android.os.storage.StorageManagerEx;
import com.hihonor.android.os.storage.StorageVolumeEx;
import com.hihonor.rcs.service.RcsService;
import com.hihonor.rcsserviceapplication.R;

import java.util.Optional;

import app.common.CommonMethodUtils;
import app.common.CommonUtils;
import app.common.ConfigReader;
import app.common.RcsLog;
import app.common.SafeInterfaceUtils;
import app.common.SafeParser;
import messaging.GroupConversation;
import app.im.MessageUris;
import filetype.BlackWhiteList;

/**
 * Holds no instance state: every member is static, so callers use the class directly.
 */
public class FileTransHandlerHelper {
    private static final String TAG = "FileTransHandlerHelper";

    /**
     * Reserve used when no config value exists; isStorageNotEnough multiplies it by 2^20, so it is
     * counted in megabytes.
     */
    private static final int FT_DEFAULT_STORE_SIZE = 16;

    /**
     * Square seed size handed to computeThumbnailSize to derive the pixel budget for decoding a
     * file icon.
     */
    private static final int NEW_PIXEL = 100;

    /**
     * Chat type values compared in getFtRowIdBySdkId and used as the fallback in
     * getFileTransChatType.
     */
    private static final int FT_CHAT_TYPE_CHAT = 1;

    private static final int FT_CHAT_TYPE_GROUP = 2;

    private static final int FT_CHAT_TYPE_GROUP_MORE = 3;

    /**
     * Passed as the first argument to RcsService.prepareSyncRcsDatabase for chat type 1, while
     * HW_GROUP_CHAT is passed for chat type 2.
     */
    private static final int HW_CHAT = 102;

    private static final int HW_GROUP_CHAT = 106;

    private static final int DB_INSERT_FILE_TRANS = 1;

    private static final String OB_STC_KEY = "ObligateStoreSize";

    /**
     * Guards cacheHeightColumnExists so concurrent isFileIconEnabled calls do not issue
     * overlapping provider checks.
     */
    private static final Object LOCK = new Object();

    /**
     * Cached result of the height-column check; only a true result persists, so false is rechecked
     * on the next call.
     */
    private static boolean cacheHeightColumnExists;

    /**
     * Maps an SDK message id to a file_trans row id in two steps: find the message row's _id in
     * the chat or group table, then let queryRcsMsgId look up the file row. Any other chatType
     * leaves the cursor null and msgId at -1, so queryRcsMsgId returns -1.
     */
    public static long getFtRowIdBySdkId(Context context, int chatType, long sdkId) {
        if (context == null) {
            return -1;
        }

        long msgId = -1L;
        Cursor cursor = null;
        try {
            if (chatType == FT_CHAT_TYPE_CHAT) {
                cursor = context.getContentResolver().query(
                        Uri.parse("content://rcsim/chat"),
                        new String[] {
                                "_id"
                        }, "sdk_sms_id =? ",
                        new String[] {String.valueOf(sdkId)}, null);
            } else if (chatType == FT_CHAT_TYPE_GROUP) {
                // Chat types 2 and 3 both search the group message table, so the same SDK id
                // resolves to the same message row for either type.
                cursor = context.getContentResolver().query(Uri.parse("content://rcsim/rcs_group_message"),
                        new String[] {
                                "_id"
                        }, "sdk_rcs_group_message_id =?",
                        new String[] {String.valueOf(sdkId)}, null);
            } else if (chatType == FT_CHAT_TYPE_GROUP_MORE) {
                cursor = context.getContentResolver().query(Uri.parse("content://rcsim/rcs_group_message"),
                        new String[] {
                                "_id"
                        }, "sdk_rcs_group_message_id=?",
                        new String[] {String.valueOf(sdkId)}, null);
            }
            // Only the first matching row is used; if several rows share the SDK id, the rest are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                msgId = cursor.getLong(0);
            }
        } catch (SQLException | IllegalArgumentException
                | SecurityException exception) {
            RcsLog.logError(TAG, "processFtDatabase Exception error");
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        // The result is a file_trans row id, not the message id; a failed or empty lookup keeps
        // msgId at -1, which queryRcsMsgId turns into -1.
        return queryRcsMsgId(chatType, msgId, context.getContentResolver());
    }

    /**
     * True when the free space left after storing the file would fall below the reserve. With the
     * default of 16 MB, the reserve is 16,777,216 bytes. A 90 MB file on 100 MB free leaves 10 MB,
     * so the result is true.
     */
    public static boolean isStorageNotEnough(long length, Context context) {
        if (context == null) {
            RcsLog.logError(TAG, "context is null when check size, return directly.");
        }
        long obligateStore = 0;
        // Converts the configured reserve from megabytes to bytes; the cast keeps the product in
        // long range.
        obligateStore = getObligateStoreSize() * (long) Math.pow(2, 20);
        long internalMemorySize = getTotalInternalMemorySize(context);
        RcsLog.logDebug(TAG, "checksize internalMemorySize : " + internalMemorySize + " fileSize : "
                + length + " InternalMemory is not enough: "
                + (internalMemorySize - length < obligateStore) + ", obligateStore :" + obligateStore);
        return internalMemorySize - length < obligateStore;
    }

    /**
     * Returns 16 when the config key is empty; otherwise the configured string is parsed through
     * SafeParser, with 0 passed as its fallback argument.
     */
    public static int getObligateStoreSize() {
        String string = ConfigReader.getString(OB_STC_KEY);
        if (string.isEmpty()) {
            return FT_DEFAULT_STORE_SIZE;
        }
        return SafeParser.safeParseInt(string, 0, TAG, "getFtXmlConfig");
    }

    /**
     * The shorter screen dimension stays the same in portrait and landscape, so thumbnail widths
     * do not depend on orientation.
     */
    public static int getScreenShortSide(Resources resources) {
        if (resources == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return width > height ? height : width;
    }

    /**
     * Stores a display width and height for an image file into values. inJustDecodeBounds stays
     * true for both decodes, so only bounds are read and no bitmap is allocated. Values are
     * written only when both computed sides are nonzero.
     */
    public static void handleFileIcon(Context context, ContentValues values, String path) {
        if (values == null || context == null) {
            return;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, opts);
        // A square input makes computeThumbnailSize return {imageMaxWidth, imageMaxWidth}, and
        // their product becomes the pixel budget for the sample size.
        int[] newSize = computeThumbnailSize(NEW_PIXEL, NEW_PIXEL, context);
        opts.inSampleSize = computePowerOfTwoSampleSize(opts, -1, newSize[0] * newSize[1]);
        BitmapFactory.decodeFile(path, opts);
        int[] size = computeThumbnailSize(opts.outWidth, opts.outHeight, context);
        if (size[0] != 0 && size[1] != 0) {
            values.put("width", size[0]);
            values.put("height", size[1]);
        }
    }

    /**
     * Fits a picture into a message bubble, keeping its aspect ratio up to the configured box.
     * Non-positive sizes or a null context are returned unchanged, which lets handleFileIcon skip
     * zero results.
     */
    public static int[] computeThumbnailSize(int pictureWidth, int pictureHeight,
            Context context) {
        if (pictureWidth <= 0 || pictureHeight <= 0 || context == null) {
            return new int[] {pictureWidth, pictureHeight};
        }

        // set the items of max message related screen size
        int itemMaxMessageWidth = getScreenShortSide(context.getResources())
                - (int) context.getResources().getDimension(R.dimen.message_block_margin_screen)
                * 2
                - (int) context.getResources().getDimension(R.dimen.checkbox_wapper_width)
                + (int) context.getResources().getDimension(
                        R.dimen.avatar_view_message_list_item_margin_select);
        // set the items of max width

        int imageMaxWidth = (int) context.getResources().getDimension(
                R.dimen.image_width_when_height_more_than_width);
        imageMaxWidth = imageMaxWidth > itemMaxMessageWidth ? itemMaxMessageWidth : imageMaxWidth;
        if (pictureWidth == pictureHeight) {
            return new int[] {imageMaxWidth, imageMaxWidth};
        }
        // Example: max width 200 and best height 400 give setRation 2. A 300x450 picture has ratio
        // 1.5, so its height becomes 400*1.5/2 = 300, giving {200, 300}. A 100x500 picture has
        // ratio 5, which is at least 2, so it gets the full {200, 400} box.
        if (pictureHeight > pictureWidth) {
            int imageBestHeight = (int) context.getResources().getDimension(
                    R.dimen.image_max_height_when_height_more_than_width);
            // to smash the picture
            float pictureRatio = (float) pictureHeight / pictureWidth;
            // A zero max width would divide by zero, so the ratio is set to 0, and the branch
            // below then returns the full box.
            float setRation = imageMaxWidth != 0 ? (float) imageBestHeight / imageMaxWidth : 0;
            if (pictureRatio >= setRation || setRation == 0) {
                return new int[] {imageMaxWidth, imageBestHeight};
            } else {
                int toHeight = (int) (imageBestHeight * pictureRatio / setRation);
                return new int[] {imageMaxWidth, toHeight};
            }
        } else {
            int imageMaxHeight = (int) context.getResources().getDimension(
                    R.dimen.image_height_when_width_more_than_height);
            // set the items of max Width
            int imageBestWidth = (int) context.getResources().getDimension(
                    R.dimen.image_max_width_when_width_more_than_height);
            imageBestWidth =
                    imageBestWidth > itemMaxMessageWidth ? itemMaxMessageWidth : imageBestWidth;
            // to constrain the picture
            float pictureRatio = (float) pictureWidth / pictureHeight;
            float setRatio = 0;
            if (imageMaxHeight != 0) {
                setRatio = (float) imageBestWidth / imageMaxHeight;
            }
            if (pictureRatio >= setRatio || setRatio == 0) {
                return new int[] {imageBestWidth, imageMaxHeight};
            } else {
                int toWidth = (int) (imageBestWidth * pictureRatio / setRatio);
                return new int[] {toWidth, imageMaxHeight};
            }
        }
    }

    /**
     * Rounds the raw sample size up to a power of two up to 8, and above 8 to a multiple of 8. For
     * example, 5 becomes 8 and 35 becomes 40.
     */
    public static int computePowerOfTwoSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateInSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Integer division after adding 7 rounds up: (35+7)/8*8 = 40, and 9 becomes 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Derives a raw sample size from the decoded bounds. The pixel budget sets the lower bound
     * ceil(sqrt(w*h/maxNumOfPixels)), and minSideLength sets the upper bound; -1 means "no limit"
     * for either. Example: 4000x3000 with a 10,000-pixel budget gives ceil(sqrt(1200)) = 35, and
     * with no side limit (upper bound 128) the result is 35.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1 || maxNumOfPixels == 0) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // A minSideLength of 0 makes the upper bound 0, which is below any lower bound, so the
        // lower bound is returned.
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(minSideLength != 0 ? Math.floor(w / minSideLength) : 0.0,
                minSideLength != 0 ? Math.floor(h / minSideLength) : 0.0);

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Requires both an active usable network and a positive service state. The network check runs
     * first, so a missing network skips the service check in the condition.
     */
    public static boolean isRcsFileTransAvailable(Context context) {
        boolean isAvailable = false;
        RcsLog.logDebug(TAG, "login is is OK ?  " + CommonMethodUtils.checkServiceState(context));
        RcsLog.logDebug(TAG, "isNetworkAvailable is OK ?  " + isNetworkAvailable(context));
        if (isNetworkAvailable(context)
                && CommonMethodUtils.checkServiceState(context)) {
            isAvailable = true;
        }
        RcsLog.logDebug(TAG, " the NetWork State is OK ?  " + isAvailable);
        return isAvailable;
    }

    /**
     * An active network counts only if it reports available and has a type name that is neither
     * empty nor "UNKNOW" in any letter case.
     */
    public static boolean isNetworkAvailable(Context context) {
        Optional<NetworkInfo> optActiveInfo = getActiveNetworkInfo(context);
        if (!optActiveInfo.isPresent()) {
            return false;
        }
        NetworkInfo activeNetworkInfo = optActiveInfo.get();
        RcsLog.logDebug(TAG,
                "isNetworkAvailable(), networkInfo.getTypeName = "
                        + activeNetworkInfo.getTypeName());
        return activeNetworkInfo.isAvailable()
                && !TextUtils.isEmpty(activeNetworkInfo.getTypeName())
                && !"UNKNOW".equalsIgnoreCase(activeNetworkInfo.getTypeName());
    }

    /**
     * Wraps the possibly null active network in Optional, so callers never handle a null
     * NetworkInfo.
     */
    public static Optional<NetworkInfo> getActiveNetworkInfo(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        ConnectivityManager connectivityManager = context.getSystemService(
                ConnectivityManager.class);
        if (connectivityManager != null) {
            return Optional.ofNullable(connectivityManager.getActiveNetworkInfo());
        }
        return Optional.empty();
    }

    /**
     * Writes values onto the newest call-log entry whose number matches the bundle's
     * "postcallnumber". Newest comes first because of the date DESC ordering and taking the first
     * row. Any provider or runtime failure is logged and swallowed.
     */
    public static void savePostCallInfo(Context context, Bundle bundle, ContentValues values) {
        if (bundle == null || context == null) {
            return;
        }
        String number = SafeInterfaceUtils.getBundleStringOr(bundle,
                "postcallnumber", "");
        if (number == null) {
            RcsLog.logError(TAG, "processMsgDatabase but number is null.");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor callNameCursor = null;
        try {
            callNameCursor = resolver.query(Uri.parse("content://call_log/calls"),
                    new String[] {
                            "number", "_id"
                    },
                    "PHONE_NUMBERS_EQUAL(number, ?)",
                    new String[] {number}, "date DESC");
            String id = "";
            if (callNameCursor != null && callNameCursor.moveToFirst()) {
                id = callNameCursor.getString(callNameCursor.getColumnIndex("_id"));
            }
            resolver.update(Uri.parse("content://call_log/calls"), values,
                    "_id=?", new String[] {
                            id
                    });
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            RcsLog.logError(TAG, "processMsgDatabase update error");
        } catch (Exception e) {
            RcsLog.logError(TAG, "processMsgDatabase: error");
        } finally {
            CommonUtils.closeQuietly(callNameCursor);
        }
    }

    /**
     * Scans every network, not just the active one, and matches the type name "WIFI" exactly and
     * case-sensitively together with a connected state.
     */
    public static boolean isConnectWifi(Context context) {
        if (context == null) {
            RcsLog.logError(TAG, "context is null when check whether wifi is active, return directly.");
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(ConnectivityManager.class);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i] != null && "WIFI".equals(info[i].getTypeName())
                        && info[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the file's type is known and is on either the white or the black list.
     */
    public static boolean isVcardOrAudioMessage(String recipient) {
        // An unknown file type yields an empty Optional, which becomes null here and makes the
        // result false.
        BlackWhiteList.FileTypeInfo info = BlackWhiteList.getFileTypeInfo(recipient).orElse(null);
        return info != null
                && (BlackWhiteList.isInWhiteList(info.getFileType())
                || BlackWhiteList.isInBlackList(info.getFileType()));
    }

    /**
     * Reads the roaming auto-accept setting, which defaults to off when unset. The China profile
     * always forces false, whatever the setting holds.
     */
    public static boolean isRoamAutoAcceptFile(Context context) {
        if (context == null || context.getContentResolver() == null) {
            RcsLog.logError(TAG,
                    "context is null when check whether roam is auto accept file, return directly.");
            return false;
        }
        final int autoAcceptWifiTrueFalse = 1;
        boolean isDefaultAutoAccept = autoAcceptWifiTrueFalse == Settings.System.getInt(context.getContentResolver(),
                "pref_key_Roam_auto_accept", 0);
        isDefaultAutoAccept = !CommonUtils.isChinaProfile()
                ? isDefaultAutoAccept : false;
        return isDefaultAutoAccept;
    }

    /**
     * A null context returns true, so acceptance is not blocked. A file type on the white or black
     * list always returns true. Otherwise the global setting decides, which defaults to on when
     * unset, or the caller's flag decides under the China profile.
     */
    public static boolean isAutoAcceptFile(Context context, boolean autoAcceptWifiTrueFalse,
            String recipient) {
        if (context == null) {
            RcsLog.logError(TAG,
                    "context is null when check whether can auto accept file, return directly.");
            return true;
        }
        boolean isDefaultAutoAccept = 1 == Settings.System.getInt(context.getContentResolver(),
                "pref_key_auto_accept_file", 1);
        isDefaultAutoAccept = !CommonUtils.isChinaProfile()
                ? isDefaultAutoAccept : autoAcceptWifiTrueFalse;
        BlackWhiteList.FileTypeInfo info = BlackWhiteList.getFileTypeInfo(recipient).orElse(null);
        return info == null
                || !(BlackWhiteList.isInWhiteList(info.getFileType())
                || BlackWhiteList.isInBlackList(info.getFileType()))
                ? isDefaultAutoAccept
                : true;
    }

    /**
     * Returns the transfer_status of the file row matching msgId and chatType exactly, or -1 when
     * context is null, no row matches or the query fails.
     */
    public static int queryTransferStatus(Context context, long msgId, long chatType) {
        int status = -1;
        if (context == null) {
            return status;
        }
        try {
            Cursor cursor = context
                    .getContentResolver()
                    .query(MessageUris.FileUris.file,
                            new String[] {
                                    "transfer_status"
                            }, "msg_id=? AND chat_type=?",
                            new String[] {
                                    String.valueOf(msgId), String.valueOf(chatType)
                            }, null);
            // try-with-resources accepts a null resource and skips closing it, so a null cursor
            // from query needs no separate check.
            try (cursor) {
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor
                            .getColumnIndex("transfer_status"));
                }
            }
        } catch (SQLiteException e) {
            RcsLog.logError(TAG, "queryFtShareHwRcsDb, RuntimeException");
        } catch (IllegalArgumentException e) {
            RcsLog.logError(TAG, "queryFtShareHwRcsDb, IllegalArgumentException");
        } catch (SecurityException e) {
            RcsLog.logError(TAG, "queryFtShareHwRcsDb, SecurityException");
        } catch (Exception e) {
            RcsLog.logError(TAG, "queryFtShareHwRcsDb: error");
        }
        RcsLog.logDebug(TAG,
                "queryFtShareHwRcsDb status : " + status + "chatType : " + chatType + " msgId : "
                        + msgId);
        return status;
    }

    /**
     * When one or no members remain, the group's pending file sends and receives are checked for
     * cancellation.
     */
    public static void onGroupMemberChanged(int count, String groupId) {
        RcsLog.logDebug(TAG, " groupMemberChangedToCancelFt " + count);
        if (count <= 1) {
            RcsLog.logDebug(TAG, " checkIsFileCancelSendOrReceive groupId = " + groupId);
            CommonMethodUtils
                    .checkFileCancelSendOrReceive(GroupConversation.getByGroupId(groupId));
        }
    }

    /**
     * Despite the name, the result is free space available to the app: availableBlocks times
     * blockSize. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000. When several
     * volumes are non-removable and emulated, the last one in the list is used.
     */
    public static long getTotalInternalMemorySize(Context context) {
        if (context == null) {
            RcsLog.logError(TAG, "context is null when getTotalInternalMemorySize, return directly.");
            return 0;
        }
        StorageVolume[] volumeList = StorageManagerEx.getVolumeList(
                (StorageManager) context.getSystemService(StorageManager.class));
        String internalMemoryPath = "";
        for (StorageVolume volume : volumeList) {
            if (!volume.isRemovable() && volume.isEmulated()) {
                internalMemoryPath = StorageVolumeEx.getPath(volume);
            }
        }
        StatFs stat = new StatFs(internalMemoryPath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Updates file_trans rows for msgId and returns the number of rows changed, or 0 on null input
     * or failure. Chat type 3 matches types 3, 102 and 2; any other type matches itself and itself
     * plus 99, so type 1 matches 1 or 100.
     */
    public static int updateFileTrans(ContentValues values, long chatType, long msgId,
            ContentResolver resolver) {
        int updateResult = 0;
        if (values == null || resolver == null) {
            return updateResult;
        }
        try {
            // Dropping chat_type keeps the update from rewriting the rows' chat type; the key is
            // removed from the caller's own ContentValues.
            if (values.containsKey("chat_type")) {
                values.remove("chat_type");
            }
            if (chatType == 3) {
                updateResult = resolver.update(Uri.parse("content://rcsim/file_trans"),
                        values,
                        "msg_id=? AND (chat_type=? OR chat_type=? OR chat_type=?)",
                        new String[] {
                                String.valueOf(msgId), String.valueOf(chatType),
                                String.valueOf(chatType + 99), String.valueOf(2)
                        });
            } else {
                updateResult = resolver.update(Uri.parse("content://rcsim/file_trans"),
                        values, "msg_id=? AND (chat_type=? OR chat_type=?)",
                        new String[] {
                                String.valueOf(msgId), String.valueOf(chatType),
                                String.valueOf(chatType + 99)
                        });
            }

        } catch (SQLException | IllegalArgumentException
                | SecurityException exception) {
            RcsLog.logError(TAG,
                    "exception occur when database update in handleMsgOperateTypeUpdate");
        } catch (Exception e) {
            RcsLog.logError(TAG, "handleMsgOperateTypeUpdate: error");
        }
        return updateResult;
    }

    /**
     * Sets transfer_status to 1000 in place and returns the same object, so calls can be chained;
     * null passes straight through.
     */
    public static ContentValues updateAcceptStatus(ContentValues values) {
        if (values != null) {
            values.put("transfer_status", 1000);
        }
        return values;
    }

    /**
     * Queues values for a database sync under the "insertFileMap" key. Only chat types 1 and 2
     * trigger a sync; any other type, including 3, does nothing.
     */
    public static void syncInviteFile(long msgId, long chatType, ContentValues values) {
        Bundle bundle = new Bundle();
        if (values == null) {
            return;
        }
        bundle.putParcelable("insertFileMap",
                values);
        if (chatType == 1) {
            RcsService.prepareSyncRcsDatabase(HW_CHAT, DB_INSERT_FILE_TRANS, msgId,
                    bundle);
        }
        if (chatType == 2) {
            RcsService.prepareSyncRcsDatabase(HW_GROUP_CHAT, DB_INSERT_FILE_TRANS,
                    msgId, bundle);
        }
    }

    /**
     * Returns the first matching file_trans _id, or -1 for a null resolver, a negative msgId, no
     * match or a query failure. The negative check makes the -1 from getFtRowIdBySdkId end the
     * lookup without a query.
     */
    public static long queryRcsMsgId(long chatType, long msgId, ContentResolver resolver) {
        if (resolver == null || msgId < 0) {
            return -1;
        }
        long fileRowId = -1;
        Cursor cursor = null;
        try {
            // match the chat type and its +99 variant; type 3 also matches type 2
            if (chatType == 3) {
                cursor = resolver.query(Uri.parse("content://rcsim/file_trans"),
                        new String[] {
                                "_id"
                        }, "msg_id=? AND (chat_type=? OR chat_type=? OR chat_type=?)",
                        new String[] {
                                String.valueOf(msgId), String.valueOf(chatType),
                                String.valueOf(chatType + 99), String.valueOf(2)
                        }, null);
            } else {
                cursor = resolver.query(Uri.parse("content://rcsim/file_trans"),
                        new String[] {
                                "_id"
                        }, "msg_id=? AND (chat_type=? OR chat_type=?)",
                        new String[] {
                                String.valueOf(msgId), String.valueOf(chatType),
                                String.valueOf(chatType + 99)
                        }, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                fileRowId = cursor.getLong(0);
            }

        } catch (SQLException | IllegalArgumentException
                | SecurityException exception) {
            RcsLog.logError(TAG, "exception occur when getFileRowId");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileRowId;
    }

    /**
     * Passes 1, 2 and 3 through and maps every other value to 1, so 5 or 102 becomes 1.
     */
    public static int getFileTransChatType(long chatType) {
        int type = FT_CHAT_TYPE_CHAT;
        if (chatType == 1) {
            type = 1;
        } else if (chatType == 2) {
            type = 2;
        } else if (chatType == 3) {
            type = 3;
        }
        return type;
    }

    /**
     * Reports whether file_trans has a height column by calling the provider's "column_exists"
     * method. A true answer is cached, while a false or failed answer is asked again on the next
     * call. A null context resets the cache.
     */
    public static boolean isFileIconEnabled(Context context) {
        synchronized (LOCK) {
            if (context == null) {
                cacheHeightColumnExists = false;
                return false;
            }

            if (!cacheHeightColumnExists) {
                final String itemHeight = "height";
                Bundle extras = new Bundle();
                extras.putString("table", "file_trans");
                Bundle b = null;
                try {
                    b = context.getContentResolver().call(Uri.parse("content://rcsim/"),
                            "column_exists", itemHeight, extras);
                } catch (IllegalArgumentException e) {
                    RcsLog.logError(TAG, "checkRcsFtHeightAdd Unknown URI content://rcsim/: ");
                }

                // A null reply, from a failed call or an unknown provider, leaves the cached flag
                // unchanged instead of clearing it.
                if (b != null) {
                    cacheHeightColumnExists = b.getBoolean(itemHeight, false);
                }
                RcsLog.logInfoIfEnabled(TAG, "checkRcsFtHeightAdd: " + cacheHeightColumnExists);
            }
            return cacheHeightColumnExists;
        }
    }
}
