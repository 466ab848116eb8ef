package com.hihonor.rcs.tls;

import com.hihonor.rcs.system.TlsHelper;
import com.hihonor.sci.SciDefaultTls;

/** default tls helper impl.
 *
 */
public class DefaultTlsHelper implements TlsHelper {
    /** loads the default tls setup through SciDefaultTls.
     * @return always 0.
     */
    @Override
    public int load() {
        // The returned 0 does not reflect this call's outcome; any exception it throws reaches the
        // caller.
        SciDefaultTls.load();
        return 0;
    }
}
