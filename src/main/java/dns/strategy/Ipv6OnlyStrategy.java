/*
 * Keeps only non-loopback IPv6 addresses, in their original order, in a new list.
 */
package dns.strategy;

import kotlin.jvm.internal.Intrinsics;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class Ipv6OnlyStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        Intrinsics.checkParameterIsNotNull(inetAddresses, "inetAddresses");
        ArrayList<InetAddress> list = new ArrayList();
        for (Object ele : inetAddresses) {
            InetAddress addr = (InetAddress) ele;
            // Loopback IPv6 is dropped as well. An input holding only IPv4 addresses or ::1 yields
            // an empty list, never null.
            if (addr instanceof Inet6Address && !((Inet6Address) addr).isLoopbackAddress())
                list.add((InetAddress) ele);
        }
        return (List<InetAddress>) list;
    }
}
