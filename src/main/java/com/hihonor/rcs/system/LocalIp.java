/*
 * Keeps one static callback that other code reads to obtain the local IP and the IPv4 and IPv6 DNS
 * server addresses.
 */
package com.hihonor.rcs.system;

public class LocalIp {
    private static LocalIpCallback locIpCallback;

    /**
     * Returns null until setLocalIpCallback has run.
     */
    public static LocalIpCallback getLocalIpCallback() {
        return locIpCallback;
    }

    public static void setLocalIpCallback(LocalIpCallback local) {
        locIpCallback = local;
    }

    public interface LocalIpCallback {
        String getLocalIp();

        String getDnsSeverIpV4();

        String getDnsSeverIpV6();
    }
}
