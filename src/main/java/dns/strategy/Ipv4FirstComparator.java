package dns.strategy;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Comparator;

final class Ipv4FirstComparator<T> implements Comparator {

    public static final Ipv4FirstComparator INSTANCE = new Ipv4FirstComparator();

    /**
     * Only non-loopback IPv4 counts as IPv4 here, so loopback IPv4 ranks with IPv6. Returns 1 only
     * when b qualifies and a does not, 0 when both or neither do, so the sort keeps their order.
     */
    public final int compareAddresses(InetAddress a, InetAddress b) {
        boolean compareIsIP4 = b instanceof Inet4Address && !((Inet4Address) b).isLoopbackAddress();
        boolean selfIsIP4 = a instanceof Inet4Address && !((Inet4Address) a).isLoopbackAddress();
        if (!compareIsIP4 || selfIsIP4) {
            return compareIsIP4 == selfIsIP4 ? 0 : -1;
        }
        return 1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareAddresses((InetAddress) o1, (InetAddress) o2);
    }
}
