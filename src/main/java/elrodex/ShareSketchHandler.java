/*
 * Runs shared-sketch session commands posted to its looper and relays sketch notifications back to
 * the ElroDexImpl listener. Codes 701–708 act on a single conversation held in the sketch field.
 * Init (707) obtains it by number and type; create, accept, send-info and reconnect use it; end,
 * reject and cancel also clear it. So init must come first, or the others only log or do nothing.
 * Codes 751–754 forward the message Bundle unchanged as events 1801–1804, and 709 hands the Bundle
 * to ShareSketchDb for an asynchronous save.
 */
package elrodex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.common.SafeInterfaceUtils;
import app.common.RcsLog;
import app.common.ShareSketchDb;
import app.im.ShareSketchConversation;

public class ShareSketchHandler extends Handler {

  /**
   * Shared by all instances; every log line in this class uses it.
   */
  public static String logTag = "RcsService: ShareSketchCmdHandler";
  public ElroDexImpl listener;
  public Context context;
  /**
   * Set only by handleInit and cleared by end, reject and cancel; every session command checks it
   * for null first.
   */
  public ShareSketchConversation sketch;

  public ShareSketchHandler(@NonNull Looper looper, @NonNull Context context,
      @NonNull ElroDexImpl listener) {
    super(looper);
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg == null) {
      return;
    }
    super.handleMessage(msg);
    // The Bundle is fetched once and passed to every branch; most session branches ignore it,
    // while init and send-info check it for null themselves.
    Bundle bundle = msg.getData();

    RcsLog.logInfoIfEnabled(logTag, "handleMessage msg.what=" + msg.what);

    switch (msg.what) {
      case 707:
        handleInit(bundle);
        break;
      case 701:
        handleCreate(bundle);
        break;
      case 702:
        handleEnd(bundle);
        break;
      case 703:
        handleAccept(bundle);
        break;
      case 704:
        handleReject(bundle);
        break;
      case 705:
        handleCancel(bundle);
        break;
      case 706:
        handleSendInfo(bundle);
        break;
      case 708:
        handleReconnect(bundle);
        break;
      case 709:
        saveToDb(bundle);
        break;
      case 751:
        handleInviteNotification(bundle);
        break;
      case 752:
        handleSessionStatus(bundle);
        break;
      case 753:
        handleComposerReceived(bundle);
        break;
      case 754:
        notifySendResult(bundle);
        break;
      default:
        break;

    }
  }

  public final void handleInit(Bundle bundle) {

    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_INIT");
    if (bundle == null) {
      RcsLog.logError(logTag, "handleShareSketchInit but bundle is null");
      return;
    }
    String number = SafeInterfaceUtils.getBundleStringOr(bundle, "address", "");
    int type = SafeInterfaceUtils.getBundleInt(bundle, "shareSketchType");
    // Replaces any current conversation without ending it, so a second 707 retargets later
    // commands to the new number and type.
    sketch = ShareSketchConversation.getOrCreateConversation(number, type);
  }

  public final void handleCreate(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_CREATE");
    // Without a prior init the create command is dropped with no error log, unlike send-info and
    // reconnect, which log one.
    if (sketch != null) {
      sketch.createSketchSession();
    }
  }

  public final void handleEnd(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_END");
    if (sketch != null) {
      // Dropping the reference after terminate means a later create or accept needs a fresh 707
      // first.
      sketch.terminate();
      sketch = null;
    }
  }

  public final void handleAccept(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_ACCEPT");
    if (sketch != null) {
      // Accept keeps the conversation so later send-info and end commands can act on it.
      sketch.acceptCallSession();
    }
  }

  public final void handleReject(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_REJECT");
    if (sketch != null) {
      // Reject, like end and cancel, clears the field, so each of the three leaves the handler
      // needing a new init.
      sketch.rejectCallSession();
      sketch = null;
    }
  }

  public final void handleCancel(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_CANCEL");
    if (sketch != null) {
      sketch.cancelCallSession();
      sketch = null;
    }
  }

  public final void handleSendInfo(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_SEND_INFO");
    if (bundle == null) {
      RcsLog.logError(logTag, "handleShareSketchSendInfo but bundle is null");
      return;
    }
    String action =
        SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchAction", "");
    int dwRawColor =
        SafeInterfaceUtils.getBundleInt(bundle, "shareSketchDrawColor");
    float frawwidth =
        SafeInterfaceUtils.getBundleFloat(bundle, "shareSketchDrawWidth");
    boolean IsErase = SafeInterfaceUtils
        .getBundleBoolean(bundle, "shareSketchIsErase", false);
    String szImage =
        SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchImage", "");
    // Unlike the other int reads, the background color passes an explicit default of -1, as the
    // erase flag above passes false.
    int backGroundColor =
        SafeInterfaceUtils.getBundleIntOr(bundle, "shareSketchBackgroundColor", -1);
    String markerTitle =
        SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchMarkerTitle", "");
    String markerSnippet =
        SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchMarkerSnippet", "");
    double[] drawpoints =
        SafeInterfaceUtils.getBundleDoubleArray(bundle, "shareSketchDrawPoints");
    double[] boundspoints =
        SafeInterfaceUtils.getBundleDoubleArray(bundle, "shareSketchBoundsPoints");
    double[] markerpoint =
        SafeInterfaceUtils.getBundleDoubleArray(bundle, "shareSketchMarkerPoint");
    double[] userpoint =
        SafeInterfaceUtils.getBundleDoubleArray(bundle, "shareSketchUserPoint");
    String szmarkerId =
        SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchMarkerId", "");
    String remove_id =
        SafeInterfaceUtils.getBundleStringOr(bundle, "shareSketchRemoveId", "");
    long actionId =
        SafeInterfaceUtils.getBundleLong(bundle, "shareSketchActionId");
    if (sketch != null) {
      // Repacks the values under keys without the "shareSketch" prefix, for example
      // "shareSketchDrawColor" becomes "DrawColor"; the action id is the only long.
      Bundle infobundle = new Bundle();
      infobundle.putLong("ActionId", actionId);
      infobundle.putString("Action", action);
      infobundle.putInt("DrawColor", dwRawColor);
      infobundle.putFloat("DrawWidth", frawwidth);
      infobundle.putBoolean("IsErase", IsErase);
      infobundle.putString("Image", szImage);
      infobundle.putDoubleArray("DrawPoints", drawpoints);
      infobundle.putInt("BackGroundColor", backGroundColor);
      infobundle.putDoubleArray("BoundsPoints", boundspoints);
      infobundle.putString("MarkerTitle", markerTitle);
      infobundle.putString("MarkerSnippet", markerSnippet);
      infobundle.putDoubleArray("MarkerPoint", markerpoint);
      infobundle.putString("MarkerId", szmarkerId);
      infobundle.putString("RemoveId", remove_id);
      infobundle.putDoubleArray("UserPoint", userpoint);
      sketch.shareSketch(infobundle);
    } else {
      RcsLog.logError(logTag, "mShareSketchConversation is null");
    }
  }

  public final void handleReconnect(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_RECONNECT");
    if (sketch != null) {
      // Reconnect keeps the reference and acts only on the conversation from the last init.
      sketch.reConnectSession();
    } else {
      RcsLog.logError(logTag, "mShareSketchConversation is null");
    }
  }

  public final void saveToDb(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag, "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_SAVE_DB");
    // The save takes the context and raw Bundle and is not tied to the current conversation, so it
    // runs even when sketch is null.
    ShareSketchDb.saveSketchAsync(context, bundle);
  }

  public final void handleInviteNotification(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag,
        "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_INVITE_NOTIFICATION");
    if (listener != null) {
      // Notifications are forwarded with the original Bundle. The event number is the command code
      // plus 1050, so 751 becomes 1801 and 754 becomes 1804.
      listener.postEvent(1801, bundle);
    }
  }

  public final void handleSessionStatus(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag,
        "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_SESSION_STATUS_NOTIFICATION");
    if (listener != null) {
      listener.postEvent(1802,
          bundle);
    }
  }

  public final void handleComposerReceived(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag,
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_COMPOSER_RECEIVED_OK");
    listener.postEvent(1803,
        bundle);
  }

  public final void notifySendResult(Bundle bundle) {
    RcsLog.logInfoIfEnabled(logTag,
        "RCS<==>RCS handleMessage():CMD_SHARE_SKETCH_INFO_SEND_RESULT_NOTIFICATION");
    if (listener != null) {
      listener.postEvent(1804,
          bundle);
    }
  }
}
