package network.dns.core.model;

import dns.strategy.IpAddressSorter;
import okhttp3.httpdns.IpInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network core's lookup answer (the core can't be had here): the addresses found, one IpInfo each,
 * how long the answer may be kept (ttl, in seconds) and the sorter a plug-in chose for the addresses.
 */
public class DnsResponse {
    private final List<IpInfo> ipList;
    private final int ttl;
    private final IpAddressSorter strategy;

    public DnsResponse(List<IpInfo> ipList, int ttl, IpAddressSorter strategy) {
        this.ipList = new ArrayList<>(ipList);
        this.ttl = ttl;
        this.strategy = strategy;
    }

    /** Never null; interceptors may reorder it in place. */
    public List<IpInfo> getIpList() {
        return ipList;
    }

    public int getTtl() {
        return ttl;
    }

    /**
     * The addresses a connect tries, in order: those of each IpInfo in list order, put in the chosen sorter's order
     * when there is one.
     */
    public List<InetAddress> getAddressList() {
        List<InetAddress> addresses = new ArrayList<>();
        for (IpInfo info : ipList) {
            if (info.getInetAddressList() != null) {
                addresses.addAll(info.getInetAddressList());
            }
        }
        return strategy == null ? addresses : strategy.sortAddresses(addresses);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private List<IpInfo> ipList;
        private int ttl;
        private IpAddressSorter strategy;

        Builder(DnsResponse response) {
            this.ipList = response.ipList;
            this.ttl = response.ttl;
            this.strategy = response.strategy;
        }

        public Builder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public Builder setStrategy(IpAddressSorter strategy) {
            this.strategy = strategy;
            return this;
        }

        public Builder setIpList(List<IpInfo> ipList) {
            this.ipList = ipList;
            return this;
        }

        public DnsResponse build() {
            return new DnsResponse(ipList, ttl, strategy);
        }
    }
}
