package dns.strategy;

import app.net.core.CallEvent;

public final class ErrorTypeSwitchMap {
    /**
     * Indexed by CallEvent ordinal. Only CONNECTION_FAILED maps to 1; every other type stays 0.
     */
    public static final int[] $SwitchMap$network$dns$core$ErrorType = new int[CallEvent.values().length];

    static {
        $SwitchMap$network$dns$core$ErrorType[CallEvent.CONNECTION_FAILED.ordinal()] = 1;
    }
}
