/*
 * Resolves an intent against the installed activities and logs, at debug level, how many matched
 * and whether exactly one did. Nothing is returned or launched, and two or more matches are logged
 * as "not match", the same as zero.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentFilterMatchLogger {
    private static final String TAG = "IntentFilterMatchLogger";

    public static void logIntentMatch(Context context, Intent intent) {
        if (context == null || intent == null) {
            RcsLog.logDebug(TAG, "context or intent is null");
            return;
        }
        // Flag 8 is Intent.FLAG_DEBUG_LOG_RESOLUTION. It is added to the caller's own intent, so
        // it stays set after this method returns.
        intent.addFlags(8);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.ResolveInfoFlags.of(0));
        RcsLog.logDebug(TAG, "results.size = " + resolveInfos.size());
        if (resolveInfos.size() == 1) {
            RcsLog.logDebug(TAG, "activity intent filter match =" + intent.toString());
        } else {
            RcsLog.logDebug(TAG, "activity intent filter not match =" + intent.toString());
        }
    }
}
