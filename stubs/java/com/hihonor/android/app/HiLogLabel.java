// Stand-in for the vendor system's com.hihonor.android.app.HiLogLabel: the log type, domain and tag that
// HiLog.authPrintf writes under.
package com.hihonor.android.app;

public class HiLogLabel {
    public final int type;
    public final int domain;
    public final String tag;

    public HiLogLabel(int type, int domain, String tag) {
        this.type = type;
        this.domain = domain;
        this.tag = tag;
    }
}
