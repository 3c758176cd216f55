package dns.strategy;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Comparator;

final class Ipv6FirstComparator<T> implements Comparator {

    public static final Ipv6FirstComparator INSTANCE = new Ipv6FirstComparator();

    /**
     * Only non-loopback IPv6 counts as IPv6 here, so loopback IPv6 ranks with IPv4. Returns 1 only
     * when b qualifies and a does not, 0 when both or neither do, so the sort keeps their order.
     */
    public final int compareAddresses(InetAddress a, InetAddress b) {
        boolean compareIsIP6 = b instanceof Inet6Address && !((Inet6Address) b).isLoopbackAddress();
        boolean selfIsIP6 = a instanceof Inet6Address && !((Inet6Address) a).isLoopbackAddress();
        if (!compareIsIP6 || selfIsIP6) {
            return compareIsIP6 == selfIsIP6 ? 0 : -1;
        }
        return 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareAddresses((InetAddress) o1, (InetAddress) o2);
    }
}
