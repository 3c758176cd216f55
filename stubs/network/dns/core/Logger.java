package network.dns.core;

import java.util.Map;

/**
 * Stand-in for the network core's logger (the core can't be had here). It prints each line as "tag: message" to
 * standard output; a host may subclass it to keep the lines elsewhere.
 */
public class Logger {

    public void log(String tag, String msg, Throwable t, Map<String, Object> extra) {
        System.out.println(tag + ": " + msg + (t == null ? "" : " " + t) + (extra == null ? "" : " " + extra));
    }

    /**
     * The form Kotlin's default arguments compile to, as the callers write it: bit 2 of mask leaves t at null and
     * bit 3 leaves extra at null.
     */
    public static void log(Logger logger, String tag, String msg, Throwable t, Map<String, Object> extra, int mask, Object marker) {
        logger.log(tag, msg, (mask & 4) != 0 ? null : t, (mask & 8) != 0 ? null : extra);
    }
}
