// Stand-in for the phone's harassment-interception (block list) service, another app's binder that the
// system lists under HostApps.HARASSMENT_SERVICE. It keeps a block list of numbers with their block type
// (3 black list, 1 white list): checkPhoneNumberFromBlockItem answers the type of the number in
// "CHECK_PHONENUMBER" (0 when not listed); handleSmsDeliverAction answers 1 when the peer ("msg_peer_num")
// of the message Intent in "HANDLE_IM_INTENT" is black-listed, else 0.
package host;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import com.hihonor.harassmentinterception.service.IHarassmentInterceptionService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HarassmentService extends IHarassmentInterceptionService.Stub {
    public static final int TYPE_BLACK = 3;

    public static final int TYPE_WHITE = 1;

    private final Map<String, Integer> blockList = new ConcurrentHashMap<>();

    /** Lists the number with the block type (TYPE_BLACK or TYPE_WHITE). */
    public void putNumber(String number, int type) {
        blockList.put(number, type);
    }

    private int typeOf(String number) {
        if (number == null) {
            return 0;
        }
        for (Map.Entry<String, Integer> entry : blockList.entrySet()) {
            if (PhoneNumberUtils.compare(number, entry.getKey())) {
                return entry.getValue();
            }
        }
        return 0;
    }

    @Override
    public int checkPhoneNumberFromBlockItem(Bundle bundle, int matchType) {
        return bundle == null ? 0 : typeOf(bundle.getString("CHECK_PHONENUMBER"));
    }

    @Override
    public int handleSmsDeliverAction(Bundle bundle) {
        Intent intent = bundle == null ? null : bundle.getParcelable("HANDLE_IM_INTENT", Intent.class);
        return intent != null && typeOf(intent.getStringExtra("msg_peer_num")) == TYPE_BLACK ? 1 : 0;
    }
}
