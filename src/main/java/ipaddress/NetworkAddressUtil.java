package ipaddress;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Local and DNS addresses of a network, read from its link properties. A null network means the
 * active one.
 */
public final class NetworkAddressUtil {
    public static final String NO_ADDRESS = "0.0.0.0";

    private NetworkAddressUtil() {
    }

    private static LinkProperties getLinkProperties(Context context, Network network) {
        ConnectivityManager manager = context == null ? null : context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return null;
        }
        Network target = network == null ? manager.getActiveNetwork() : network;
        return target == null ? null : manager.getLinkProperties(target);
    }

    /**
     * The first IPv4 address of the network, "0.0.0.0" when it has none.
     */
    public static String getDmPsIp(Context context, Network network) {
        LinkProperties properties = getLinkProperties(context, network);
        if (properties != null) {
            for (LinkAddress address : properties.getLinkAddresses()) {
                if (address.getAddress() instanceof Inet4Address) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return NO_ADDRESS;
    }

    /**
     * The first IPv6 address of the network that is neither loopback nor link-local, or null.
     */
    public static String getDmPsIpv6(Context context, Network network) {
        LinkProperties properties = getLinkProperties(context, network);
        if (properties != null) {
            for (LinkAddress address : properties.getLinkAddresses()) {
                InetAddress inetAddress = address.getAddress();
                if (inetAddress instanceof Inet6Address && !inetAddress.isLoopbackAddress()
                        && !inetAddress.isLinkLocalAddress()) {
                    return inetAddress.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * The DNS servers of the network in their order, empty when it has none.
     */
    public static List<String> getDnsServers(Context context, Network network) {
        List<String> servers = new ArrayList<>();
        LinkProperties properties = getLinkProperties(context, network);
        if (properties != null) {
            for (InetAddress server : properties.getDnsServers()) {
                servers.add(server.getHostAddress());
            }
        }
        return servers;
    }

    /**
     * The local address of the active network: its IPv4 address, else its IPv6 address, else
     * "0.0.0.0".
     */
    public static String getNetworkAddress(Context context) {
        String ipv4 = getDmPsIp(context, null);
        if (!NO_ADDRESS.equals(ipv4)) {
            return ipv4;
        }
        String ipv6 = getDmPsIpv6(context, null);
        return ipv6 == null ? NO_ADDRESS : ipv6;
    }

    /**
     * The IP version of getNetworkAddress: 6 for an IPv6 address, else 4.
     */
    public static int getAddressFamily(Context context) {
        return getNetworkAddress(context).indexOf(':') >= 0 ? 6 : 4;
    }
}
