package dns.strategy;

import app.net.core.CallEvent;

public final class CallEventSwitchMap {
    /**
     * Indexed by CallEvent ordinal. Only CONNECTION_FAILED maps to 1; every other type stays 0.
     */
    public static final int[] $SwitchMap$app$net$core$CallEvent = new int[CallEvent.values().length];

    static {
        $SwitchMap$app$net$core$CallEvent[CallEvent.CONNECTION_FAILED.ordinal()] = 1;
    }
}
