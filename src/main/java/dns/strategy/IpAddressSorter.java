/*
 * Defines the contract for sorting resolved addresses and picks an implementation from a strategy
 * name. StrategyFactory maps the four known names to the IPv4 or IPv6 only or first sorters, and
 * maps any other name to a sorter that keeps all addresses.
 */
package dns.strategy;

import kotlin.jvm.internal.Intrinsics;

import java.net.InetAddress;
import java.util.List;

public interface IpAddressSorter {

    boolean INITIALIZED = ensureInitialized();

    /**
     * Touches {@link SingletonHolder} so that it is initialized together with this interface.
     */
    static boolean ensureInitialized() {
        SingletonHolder holder = SingletonHolder.INSTANCE;
        return true;
    }

    /**
     * 对 ip 进行分类
     */
    List<InetAddress> sortAddresses(List<? extends InetAddress> inetAddresses);


    static final class StrategyFactory {

        public static final StrategyFactory INSTANCE = new StrategyFactory();

        private StrategyFactory() {

        }

        /**
         * Returns a new sorter on every call. Names are matched exactly and case-sensitively, so
         * "IPv4_only" or an empty name falls through to the default. A null name is rejected
         * before the switch.
         */
        public final IpAddressSorter forStrategy(String strategy) {
            Intrinsics.checkParameterIsNotNull(strategy, "strategy");
            switch (strategy) {
                case "ipv4_only":
                    return new Ipv4OnlyStrategy();
                case "ipv6_only":
                    return new Ipv6OnlyStrategy();
                case "ipv6_first":
                    return new Ipv6FirstStrategy();
                case "ipv4_first":
                    return new Ipv4FirstStrategy();
                default:
                    return new AllAddressStrategy();
            }
        }
    }

    final class SingletonHolder {
        static final SingletonHolder INSTANCE = new SingletonHolder();

        private SingletonHolder() {

        }
    }
}
