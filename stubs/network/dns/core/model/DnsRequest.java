package network.dns.core.model;

/**
 * Stand-in for the network core's lookup request (the core can't be had here): the host to look up.
 */
public class DnsRequest {
    private final Domain domain;

    public DnsRequest(String host) {
        this.domain = new Domain(host);
    }

    public Domain getDomain() {
        return domain;
    }

    public static final class Domain {
        private final String host;

        Domain(String host) {
            this.host = host;
        }

        public String getHost() {
            return host;
        }
    }
}
