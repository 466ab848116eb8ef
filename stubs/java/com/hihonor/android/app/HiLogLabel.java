// Stand-in for the vendor system's com.hihonor.android.app.HiLogLabel: the tag that HiLog.authPrintf writes
// under (the log type and domain are taken and not used).
package com.hihonor.android.app;

public class HiLogLabel {
    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.tag = tag;
    }
}
