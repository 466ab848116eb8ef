// Stand-in for the vendor system's com.hihonor.android.os.UserHandleEx: answers from android.os.UserHandle.
package com.hihonor.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
