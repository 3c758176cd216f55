package okhttp3.httpdns;

import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * Stand-in for the network core's record of one looked-up address (the core can't be had here): where it came from
 * (host, dnsType, carrier, dnUnitSet), how long it holds (ttl, expire), the ip with its port and weight, its failure
 * data, and the InetAddresses a connect tries for it.
 */
public class IpInfo {
    private final String host;
    private final int dnsType;
    private final long ttl;
    private final String carrier;
    private final String ip;
    private final int port;
    private final int weight;
    private final String dnUnitSet;
    private final int failCount;
    private final long failTime;
    private final String failMsg;
    private final long expire;
    private volatile InetAddress inetAddress;
    private volatile CopyOnWriteArrayList<InetAddress> inetAddressList;

    /** The fifteenth value is a time the core keeps for itself; no caller reads it, so this stand-in drops it. */
    public IpInfo(String host, int dnsType, long ttl, String carrier, String ip, int port, int weight, String dnUnitSet,
                  int failCount, long failTime, String failMsg, long expire, InetAddress inetAddress,
                  CopyOnWriteArrayList<InetAddress> inetAddressList, long updated) {
        this.host = host;
        this.dnsType = dnsType;
        this.ttl = ttl;
        this.carrier = carrier;
        this.ip = ip;
        this.port = port;
        this.weight = weight;
        this.dnUnitSet = dnUnitSet;
        this.failCount = failCount;
        this.failTime = failTime;
        this.failMsg = failMsg;
        this.expire = expire;
        this.inetAddress = inetAddress;
        this.inetAddressList = inetAddressList;
    }

    public String getHost() {
        return host;
    }

    public int getDnsType() {
        return dnsType;
    }

    public long getTtl() {
        return ttl;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public int getWeight() {
        return weight;
    }

    public String getDnUnitSet() {
        return dnUnitSet;
    }

    public int getFailCount() {
        return failCount;
    }

    public long getFailTime() {
        return failTime;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public long getExpire() {
        return expire;
    }

    public CopyOnWriteArrayList<InetAddress> getInetAddressList() {
        return inetAddressList;
    }

    public void setInetAddressList(CopyOnWriteArrayList<InetAddress> inetAddressList) {
        this.inetAddressList = inetAddressList;
    }

    public void setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }

    @Override
    public String toString() {
        return "IpInfo(host=" + host + ", ip=" + ip + ", weight=" + weight + ", inetAddressList=" + inetAddressList + ")";
    }
}
