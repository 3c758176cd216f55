/*
 * Declares a hook that initializes with a HeyCenter and handles interception for it, plus a
 * StrategyStore for per-host strategy lookups, priorities and failure reports.
 * HookFactory.createHook returns a new DnsPlugin on each call.
 */
package dns.strategy;

import app.cloud.domain.CloudConfig;

import com.heytap.nearx.taphttp.core.HeyCenter;

/**
 * Hook for IP strategy handling; {@link HookFactory} creates the default implementation.
 */
public interface IpStrategyHook {

    HookFactory FACTORY = HookFactory.INSTANCE;

    void initialize(HeyCenter callback);

    void handleInterception(CloudConfig configRequest, HeyCenter callback, String cloudSystemConfig);

    interface StrategyStore {
        String getStrategy(String host, boolean defaultValue);

        int getPriority(String strategy);

        void reportFailure(String ip);
    }

    static final class HookFactory {

        static final HookFactory INSTANCE = new HookFactory();

        private HookFactory() {

        }

        public final IpStrategyHook createHook() {
            return new DnsPlugin();
        }
    }
}
