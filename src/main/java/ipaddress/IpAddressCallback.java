/*
 * Serves the native stack's local-IP and DNS queries from the active network through
 * NetworkAddressUtil, using the application context taken at construction.
 */
package ipaddress;

import android.content.Context;

import com.hihonor.rcs.system.LocalIp;

/**
 * Answers the native stack's questions for the local IP and DNS servers from the active network.
 */
public class IpAddressCallback implements LocalIp.LocalIpCallback {
    private final Context context;

    public IpAddressCallback(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public String getLocalIp() {
        return NetworkAddressUtil.getNetworkAddress(context);
    }

    @Override
    public String getDnsSeverIpV4() {
        return firstDnsServer(false);
    }

    @Override
    public String getDnsSeverIpV6() {
        return firstDnsServer(true);
    }

    private String firstDnsServer(boolean isIpv6) {
        for (String server : NetworkAddressUtil.getDnsServers(context, null)) {
            // A colon in the text marks an IPv6 server; the first server of the asked family, in
            // the network's order, wins.
            if ((server.indexOf(':') >= 0) == isIpv6) {
                return server;
            }
        }
        // The IPv4 placeholder is also returned for an IPv6 query, and when a null context yields
        // no servers.
        return NetworkAddressUtil.NO_ADDRESS;
    }
}
