package com.heytap.msp.mobad.api.params;

/**
 * Stand-in for the heytap mobile ad SDK (a vendor AAR that can't be had here): a rewarded video load's parameters, built with its Builder.
 */
public class RewardVideoAdParams {
    final long fetchTimeout;

    private RewardVideoAdParams(long fetchTimeout) {
        this.fetchTimeout = fetchTimeout;
    }

    public static class Builder {
        private long fetchTimeout;

        public Builder setFetchTimeout(long fetchTimeout) {
            this.fetchTimeout = fetchTimeout;
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams(fetchTimeout);
        }
    }
}
