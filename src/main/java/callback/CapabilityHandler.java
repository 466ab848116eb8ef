package callback;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the capability callbacks (ids 2000-2099 of CallbackDispatcher) on their own thread.
 * No such id is forwarded yet, so it adds nothing to Handler.
 */
public class CapabilityHandler extends Handler {

    public CapabilityHandler(Looper looper) {
        super(looper);
    }
}
