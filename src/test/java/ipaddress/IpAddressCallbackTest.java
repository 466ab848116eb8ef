/*
 * Runs IpAddressCallback and NetworkAddressUtil against Robolectric's shadow ConnectivityManager.
 * The test puts LinkProperties on the active network and then reads the local IP, the DNS server
 * of each family and the address family. It keeps one callback instance across a change of link
 * properties, so each answer must follow the network's current state.
 */
package ipaddress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * The local IP and DNS servers the native stack asks for (LocalIp callback) come from the active
 * network: IPv4 before a global IPv6 address, DNS split by family, "0.0.0.0" when missing.
 */
@RunWith(RobolectricTestRunner.class)
public class IpAddressCallbackTest {
    /**
     * Builds LinkProperties from literal addresses. An address that contains ':' is taken as IPv6
     * with a /64 prefix, and any other as IPv4 with /24. The DNS arguments become the server list
     * in the given order.
     */
    private static LinkProperties link(String[] addresses, String... dns) throws Exception {
        LinkProperties properties = new LinkProperties();
        for (String address : addresses) {
            properties.addLinkAddress(new LinkAddress(InetAddress.getByName(address), address.contains(":") ? 64 : 24));
        }
        InetAddress[] servers = new InetAddress[dns.length];
        for (int i = 0; i < dns.length; i++) {
            servers[i] = InetAddress.getByName(dns[i]);
        }
        properties.setDnsServers(Arrays.asList(servers));
        return properties;
    }

    @Test
    public void answersFromTheActiveNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        Network active = manager.getActiveNetwork();
        IpAddressCallback callback = new IpAddressCallback(context);

        shadowOf(manager).setLinkProperties(active,
                link(new String[] {"fe80::1", "2001:db8::5", "10.0.0.7"}, "2001:db8::53", "10.0.0.53"));
        assertEquals("10.0.0.7", callback.getLocalIp());
        assertEquals("10.0.0.53", callback.getDnsSeverIpV4());
        // The expected value comes from getHostAddress, so the check does not depend on which
        // textual form of the IPv6 address is used.
        assertEquals(InetAddress.getByName("2001:db8::53").getHostAddress(), callback.getDnsSeverIpV6());
        assertEquals(4, NetworkAddressUtil.getAddressFamily(context));

        shadowOf(manager).setLinkProperties(active, link(new String[] {"fe80::1", "2001:db8::5"}, "2001:db8::53"));
        assertEquals(InetAddress.getByName("2001:db8::5").getHostAddress(), callback.getLocalIp());
        assertEquals("0.0.0.0", callback.getDnsSeverIpV4());
        assertEquals(6, NetworkAddressUtil.getAddressFamily(context));
    }
}
