/*
 * Executes pre-call enriched-calling commands for call composer sessions posted to its looper.
 * handleMessage first checks for the destroy command, then dispatchCommand routes the rest by
 * message code to methods that read fields from the message Bundle. Session lifecycle goes through
 * the shared conversation field: createPreCall fills it, destroyPreCall deletes and clears it, and
 * the send and state methods fall back to it when no address is given. Accept and reject use
 * static CallComposerConversation calls keyed by number. The combined accept-or-reject command and
 * received composer data report back to the ElroDexImpl callback.
 */
package elrodex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.SafeInterfaceUtils;
import app.common.CommonMethodUtils;
import app.common.PreCallDb;
import app.common.RcsLog;
import app.common.ServiceConfig;
import app.im.CallComposerConversation;
import app.im.CallComposerConversation.CallStateType;

public class EnrichedCallHandler extends Handler {

  /**
   * Receives the accept or reject decision and event 1601; both uses are null-checked, so a null
   * callback only suppresses them.
   */
  public ElroDexImpl callback;
  /**
   * Session created by code 601 and deleted by 602; the send and state methods fall back to it
   * when the Bundle's "address" is empty.
   */
  public CallComposerConversation conversation;
  public Context context;

  public EnrichedCallHandler(@NonNull Looper looper, @NonNull Context context,
      @NonNull ElroDexImpl callback) {
    super(looper);
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg == null) {
      return;
    }
    super.handleMessage(msg);
    // Destroy (602) is handled here rather than in dispatchCommand, so it runs even when the
    // message has no Bundle; dispatchCommand then ignores 602 through its default branch.
    checkDestroyCommand(msg);
    // operCommand
    dispatchCommand(msg);
  }

  public final void dispatchCommand(Message msg) {

    Bundle bundle = msg.getData();
    if (bundle == null) {
      return;
    }

    switch (msg.what) {
      case 601:
        createPreCall(bundle);
        break;

      case 606:
        sendImage(bundle);
        break;

      case 608:
        sendComposer(bundle);
        break;

      case 607:
        sendImportance(bundle);
        break;

      case 605:
        setPreCallState(bundle);
        break;

      case 603:
        handlePreCallAccept(bundle);
        break;

      case 604:
        handlePreCallReject(bundle);
        break;

      case 611:
        handleComposerReceived(bundle);
        break;

      case 612:
        handlePreCallAcceptOrReject(bundle);
        break;
      default:
        break;
    }
  }

  public final void handlePreCallAccept(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_ACCEPT");
    String address =
        SafeInterfaceUtils.getBundleStringOr(bundle, "peerNumber",
            "");
    if (address == null) {
      return;
    }
    // Acts on the session found by number through a static call; the conversation field is neither
    // read nor changed.
    CallComposerConversation.acceptCallSession(address);
  }

  public final void handlePreCallReject(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_REJECT");
    String address =
        SafeInterfaceUtils.getBundleStringOr(bundle, "peerNumber",
            "");
    if (address == null) {
      return;
    }
    CallComposerConversation.refuseCallSession(address);
  }

  public final void handlePreCallAcceptOrReject(Bundle bundle) {

    String address =
        SafeInterfaceUtils.getBundleStringOr(bundle, "peerNumber",
            "");
    if (address == null) {
      return;
    }
    if (callback == null) {
      return;
    }

    // black number types 2 and 3 are rejected
    int blackType = CommonMethodUtils.getBlackNumberType(address);
    // Every other type, such as 0 or 1, falls to preCallAccept, so the decision is made here from
    // the block-list type alone.
    if ((blackType == 2) ||
        (blackType == 3)) {
      callback.preCallReject(address);
    } else {
      callback.preCallAccept(address);
    }
  }

  public final void handleComposerReceived(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_COMPOSER_RECEIVED_OK");
    String peerNumber =
        SafeInterfaceUtils.getBundleStringOr(bundle, "peerNumber", "");
    String title =
        SafeInterfaceUtils.getBundleStringOr(bundle, "title", "");
    String latitude =
        SafeInterfaceUtils.getBundleStringOr(bundle, "latitude", "");
    String longitude =
        SafeInterfaceUtils.getBundleStringOr(bundle, "longitude", "");
    String image =
        SafeInterfaceUtils.getBundleStringOr(bundle, "imageInfo", "");
    String address =
        SafeInterfaceUtils.getBundleStringOr(bundle, "addressTitle", "");
    String subtitle =
        SafeInterfaceUtils.getBundleStringOr(bundle, "subTitle", "");
    String callComposerId =
        SafeInterfaceUtils.getBundleStringOr(bundle, "callComposerId", "");
    int isImportant = SafeInterfaceUtils.getBundleInt(bundle, "isImportant");

    // Stores the received composer fields in a ServiceConfig through its generic setters. The peer
    // number goes in as name, title as token, latitude as service id, longitude as version, image
    // as path, address title as address, subtitle as label, importance as state and composer id as
    // extra. PreCallDb also receives importance and id as separate arguments.
    ServiceConfig server = new ServiceConfig();
    server.setContext(context);
    server.setName(peerNumber);
    server.setToken(title);
    server.setServiceId(latitude);
    server.setVersion(longitude);
    server.setPath(image);
    server.setAddress(address);
    server.setLabel(subtitle);
    server.setState(isImportant); // isImportant
    server.setExtra(callComposerId);
    PreCallDb.savePreCallData(server, isImportant, callComposerId);

    if (callback != null) {
      // The original Bundle, not the saved record, is forwarded as event 1601 once the save call
      // returns.
      callback.postEvent(1601, bundle);
    }
  }

  public final void checkDestroyCommand(Message msg) {
    // Only code 602 has a case here; every other code passes through without effect.
    switch (msg.what) {
      case 602:
        destroyPreCall();
    }
  }

  public final void createPreCall(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_CREATE");
    String address = SafeInterfaceUtils
        .getBundleStringOr(bundle, "address", "");
    // Replaces whatever the field held; only destroyPreCall deletes a session through this field,
    // and the address is not checked for emptiness first.
    conversation = CallComposerConversation.createCallSession(address);
  }

  public final void destroyPreCall() {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_DESTORY");
    if (conversation != null) {
      // Clearing the field after deletion makes a repeated 602 only a log entry and stops later
      // send commands from falling back to a deleted session.
      conversation.deleteCallSession();
      conversation = null;
    }
  }

  public final void sendImage(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_SEND_IMAGE");
    String address = SafeInterfaceUtils
        .getBundleStringOr(bundle, "address", "");
    CallComposerConversation sendConversation = this.conversation;
    // A non-empty address takes precedence over the stored session. If no conversation matches
    // that number the result is null and the send is only logged, even when the field holds a
    // session.
    if (!TextUtils.isEmpty(address)) {
      sendConversation = CallComposerConversation.getConversationByNumber(address);
    }
    String image =
        SafeInterfaceUtils.getBundleStringOr(bundle, "imageInfo", "");
    if (sendConversation != null) {
      sendConversation.sendImage(image);
    } else {
      RcsLog.logError("RcsService: EnrichedCallCmdHandler",
          "handlePreCallSendImage, conversation is null");
    }
  }

  public final void sendComposer(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_SEND_COMPOSER");
    String address = SafeInterfaceUtils
        .getBundleStringOr(bundle, "address", "");
    CallComposerConversation sendConversation = this.conversation;
    if (!TextUtils.isEmpty(address)) {
      sendConversation = CallComposerConversation.getConversationByNumber(address);
    }
    String title =
        SafeInterfaceUtils.getBundleStringOr(bundle, "title", "");
    String latitude = SafeInterfaceUtils
        .getBundleStringOr(bundle, "latitude", "");
    String longitude = SafeInterfaceUtils
        .getBundleStringOr(bundle, "longitude", "");
    String addressTitle = SafeInterfaceUtils
        .getBundleStringOr(bundle, "addressTitle", "");
    String subTitle =
        SafeInterfaceUtils.getBundleStringOr(bundle, "subTitle", "");
    String callComposerId =
        SafeInterfaceUtils.getBundleStringOr(bundle, "callComposerId", "");
    int isImportant = SafeInterfaceUtils.getBundleInt(bundle, "isImportant");
    if (sendConversation != null) {
      Bundle value = new Bundle();
      value.putString("title", title);
      value.putString("latitude", latitude);
      value.putString("longitude", longitude);
      value.putString("addressTitle", addressTitle);
      // The key changes case here from the incoming "subTitle" to "subtitle".
      value.putString("subtitle", subTitle);
      value.putString("callComposerId", callComposerId);
      value.putInt("isImportant", isImportant);
      sendConversation.sendComposerInfo(value);
    } else {
      RcsLog.logError("RcsService: EnrichedCallCmdHandler",
          "handlePreCallSendComposer, conversation is null");
    }
  }

  public final void sendImportance(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_SEND_IMPORTANCE");
    String address = SafeInterfaceUtils
        .getBundleStringOr(bundle, "address", "");
    CallComposerConversation sendConversation = this.conversation;
    // Same lookup order as sendImage: the addressed conversation first, the stored session
    // otherwise.
    if (!TextUtils.isEmpty(address)) {
      sendConversation = CallComposerConversation.getConversationByNumber(address);
    }
    int isImportant = SafeInterfaceUtils.getBundleInt(bundle,
        "isImportant");
    if (sendConversation != null) {
      sendConversation.shareComposerImportant(isImportant);
    } else {
      RcsLog.logError("RcsService: EnrichedCallCmdHandler",
          "handlePreCallSendImportance, conversation is null");
    }
  }

  public final void setPreCallState(Bundle bundle) {
    RcsLog.logInfoIfEnabled("RcsService: EnrichedCallCmdHandler",
        "RCS<==>RCS handleMessage():CMD_PRE_CALL_SET_STATE");
    String address = SafeInterfaceUtils
        .getBundleStringOr(bundle, "address", "");
    CallComposerConversation sendConversation = this.conversation;
    if (!TextUtils.isEmpty(address)) {
      sendConversation = CallComposerConversation.getConversationByNumber(address);
    }
    int state = SafeInterfaceUtils
        .getBundleInt(bundle, "preCallState");
    if (sendConversation != null) {
      // Only 0, 1 and 2 map to IDLE, DIALING and ACTIVE; any other value, such as 3, is ignored
      // without a log entry.
      switch (state) {
        case 0:
          sendConversation.setCallState(CallStateType.IDLE);
          break;
        case 1:
          sendConversation.setCallState(CallStateType.DIALING);
          break;
        case 2:
          sendConversation.setCallState(CallStateType.ACTIVE);
          break;
        default:
          break;
      }
    } else {
      RcsLog.logError("RcsService: EnrichedCallCmdHandler",
          "hanldePreCallSetState, conversation is null");
    }
  }
}
