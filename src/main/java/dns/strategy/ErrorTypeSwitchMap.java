package dns.strategy;

import network.dns.core.ErrorType;

public final class ErrorTypeSwitchMap {
    /**
     * Indexed by ErrorType ordinal. Only CONNECTION_FAILED maps to 1; every other type stays 0.
     */
    public static final int[] $SwitchMap$network$dns$core$ErrorType = new int[ErrorType.values().length];

    static {
        $SwitchMap$network$dns$core$ErrorType[ErrorType.CONNECTION_FAILED.ordinal()] = 1;
    }
}
