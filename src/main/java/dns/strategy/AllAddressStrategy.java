package dns.strategy;

import e.x.d.k;

import java.net.InetAddress;
import java.util.List;

public final class AllAddressStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        k.c(inetAddresses, "inetAddresses");
        // Returns the given list as is, with no filtering and no reordering.
        return (List<InetAddress>) inetAddresses;
    }
}
