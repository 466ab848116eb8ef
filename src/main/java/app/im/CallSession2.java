package app.im;

/**
 * The call session a TransferTask belongs to. No transfer of this app runs inside a call session,
 * so the tasks carry null.
 */
public class CallSession2 {
}
