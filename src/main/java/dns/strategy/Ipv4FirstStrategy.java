package dns.strategy;

import e.t.j;
import e.x.d.k;

import java.net.InetAddress;
import java.util.List;

public final class Ipv4FirstStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        k.c(inetAddresses, "inetAddresses");
        // Orders with Ipv4FirstComparator, so non-loopback IPv4 addresses move ahead of the rest.
        return j.K(inetAddresses, Ipv4FirstComparator.INSTANCE);
    }
}
