package dns.strategy;

import e.t.j;
import e.x.d.k;

import java.net.InetAddress;
import java.util.List;

public final class Ipv6FirstStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        k.c(inetAddresses, "inetAddresses");
        // Orders with Ipv6FirstComparator, so non-loopback IPv6 addresses move ahead of the rest.
        return j.K(inetAddresses, Ipv6FirstComparator.INSTANCE);
    }
}
