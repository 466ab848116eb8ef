/*
 * Turns call-control messages posted to its looper into IpCallManager calls. Each message goes
 * first through handleQueryCommand, which handles hold switching and the status queries that need
 * no payload. It then goes through dispatchCommand, which reads the message's Bundle and routes
 * dial, accept, terminate, mute and DTMF requests to helpers. Each helper pulls one typed value
 * out by key and forwards it. The manager is held in a public field set at construction, but each
 * routing method takes it as a parameter, so a null manager makes both return without acting.
 */
package elrodex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.common.SafeInterfaceUtils;
import app.common.RcsLog;
import app.ipcall.IpCallManager;

public class CallCommandHandler extends Handler {

  public IpCallManager call;

  public CallCommandHandler(@NonNull Looper looper, @NonNull IpCallManager call) {
    super(looper);
    this.call = call;
  }

  /**
   * Both routing steps run for every message, and their codes do not overlap. So codes 504 and
   * 550–552 also reach dispatchCommand's default branch, which logs them as unhandled when a
   * Bundle is present.
   */
  @Override
  public void handleMessage(Message msg) {
    if (msg == null) {
      return;
    }
    super.handleMessage(msg);
    // queryUtil
    handleQueryCommand(msg, call);
    // operCommand
    dispatchCommand(msg, call);
  }

  public final void dispatchCommand(Message msg, IpCallManager call) {

    Bundle bundle = msg.getData();
    // A missing Bundle or manager drops the command without a log entry, since every helper below
    // reads its argument from the Bundle.
    if (bundle == null || call == null) {
      return;
    }

    switch (msg.what) {

      case 501:
        dialCall(bundle, call);
        break;

      case 502:
        acceptCall(bundle, call);
        break;

      case 503:
        terminateCall(bundle, call);
        break;

      case 530:
        muteCall(bundle, call);
        break;

      case 505:
        startDtmf(bundle, call);
        break;

      default:
        RcsLog.logError("FileTrans: ",
            "RCS<==>RCS handleMessage():do nothing for msg.what:" + msg.what);
        break;
    }
  }

  public final void handleQueryCommand(Message msg, IpCallManager call) {
    if (call == null) {
      return;
    }
    switch (msg.what) {
      case 504:
        RcsLog.logInfoIfEnabled("FileTrans: ",
            "RCS<==>RCS handleMessage():CALLCMD_CALL_SWITCH_HOLDING");
        call.switchHolding();
        break;
      // Code 550 is only logged; unlike 551 and 552 it makes no manager call.
      case 550:
        RcsLog.logInfoIfEnabled("FileTrans: ",
            "RCS<==>RCS handleMessage():CALLCMD_CALL_QUERY_STATUS");
        break;
      case 551:
        RcsLog.logInfoIfEnabled("FileTrans: ",
            "RCS<==>RCS handleMessage():CALLCMD_SERVICE_QUERY_STATUS");
        call.getServiceStatus();
        break;
      case 552:
        RcsLog.logInfoIfEnabled("FileTrans: ",
            "RCS<==>RCS handleMessage():CALLCMD_CALL_QUERY_CURRENT_CALL");
        call.getCurrentCalls();
        break;
      default:
        break;
    }
  }

  public final void acceptCall(Bundle bundle, IpCallManager call) {
    RcsLog.logInfoIfEnabled("FileTrans: ",
        "RCS<==>RCS handleMessage():CALLCMD_CALL_ACCEPT");
    // The call type is read as an int under "CallType", the same key dialCall uses, and is passed
    // straight to the manager.
    int acceptType = SafeInterfaceUtils.getBundleInt(bundle, "CallType");
    call.acceptCall(acceptType);
  }

  public final void dialCall(Bundle bundle, IpCallManager call) {
    RcsLog.logInfoIfEnabled("FileTrans: ",
        "RCS<==>RCS handleMessage():CALLCMD_CALL_DIAL");
    String address = SafeInterfaceUtils
        .getBundleStringOr(bundle, "DialString", "");
    if (address == null) {
      return;
    }

    int callType = SafeInterfaceUtils.getBundleInt(bundle, "CallType");
    call.initiateCall(address, callType);
  }

  public final void muteCall(Bundle bundle, IpCallManager call) {
    RcsLog.logInfoIfEnabled("FileTrans: ",
        "RCS<==>RCS handleMessage():CALLCMD_CALL_MUTE");
    int muteStatus = SafeInterfaceUtils.getBundleInt(bundle, "MuteStatus");
    call.setMute(muteStatus);
  }

  public final void startDtmf(Bundle bundle, IpCallManager call) {
    RcsLog.logInfoIfEnabled("FileTrans: ",
        "RCS<==>RCS handleMessage():CALLCMD_CALL_START_DTMF");
    char value = SafeInterfaceUtils.getBundleChar(bundle, "DtmfChar");
    call.startDtmf(value);
  }

  public final void terminateCall(Bundle bundle, IpCallManager call) {
    RcsLog.logInfoIfEnabled("FileTrans: ",
        "RCS<==>RCS handleMessage():CALLCMD_CALL_TERMINATE");
    int dialIndex = SafeInterfaceUtils.getBundleInt(bundle, "DialIndex");
    call.hangupCall(dialIndex);
  }
}
