package network.dns.core.util;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.jvm.functions.Function1;
import okhttp3.httpdns.IpInfo;

/**
 * Stand-in for the network core's address weighting helper (the core can't be had here).
 */
public final class WeightUtil {
    private static final Random RANDOM = new Random();

    private WeightUtil() {
    }

    /**
     * Reorders list in place: by route index of each ip, ascending (0, an address never demoted, comes first), and
     * within one route index in a weighted random order, where each address draws u^(1/weight) and higher draws come
     * first, so a higher weight tends to come earlier. A weight below 1 counts as 1.
     */
    public static void shuffleByWeight(List<IpInfo> list, Function1<? super String, Integer> routeIndex) {
        Map<IpInfo, Integer> routes = new IdentityHashMap<>();
        Map<IpInfo, Double> draws = new IdentityHashMap<>();
        for (IpInfo info : list) {
            routes.put(info, routeIndex.invoke(info.getIp()));
            draws.put(info, Math.pow(RANDOM.nextDouble(), 1.0 / Math.max(1, info.getWeight())));
        }
        list.sort(Comparator.comparing(routes::get).thenComparing(draws::get, Comparator.reverseOrder()));
    }
}
