/*
 * Keeps every resolved address by returning the given list object itself, in its original order,
 * with no filtering or copying.
 */
package dns.strategy;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.util.List;

public final class AllAddressStrategy implements IpAddressSorter {

    @Override
    public List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses) {
        Intrinsics.checkParameterIsNotNull(inetAddresses, "inetAddresses");
        return (List<InetAddress>) inetAddresses;
    }
}
