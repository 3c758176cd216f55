package com.heytap.msp.mobad.api.params;

/**
 * Stand-in for the mobile ad SDK whose rewarded video RewardUtis loads (a vendor AAR that can't be had here): a
 * rewarded video load's parameters, built with its Builder. The stand-in answers at once, so the fetch timeout has
 * nothing to bound.
 */
public class RewardVideoAdParams {
    private RewardVideoAdParams() {
    }

    public static class Builder {
        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams();
        }
    }
}
