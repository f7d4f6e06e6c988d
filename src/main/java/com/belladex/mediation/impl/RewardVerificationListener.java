/*
 * Passes the amount of a verified AppLovin reward to the adapter's grantReward. Declined,
 * over-quota, rejected and failed-validation responses are ignored.
 */
package com.belladex.mediation.impl;

import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAd;

import java.util.Map;

final class RewardVerificationListener implements AppLovinAdRewardListener {

    private RewardedAdapter adapter;

    RewardVerificationListener(RewardedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void userDeclinedToViewAd(AppLovinAd ad) {
        // not interested
    }

    @Override
    public final void userOverQuota(AppLovinAd ad, Map response) {
    }

    @Override
    public final void userRewardRejected(AppLovinAd ad, Map response) {
        // reward was rejected
    }

    @Override
    public final void userRewardVerified(AppLovinAd ad, Map response) {
        // The amount arrives as a string, is parsed as a double and truncated, e.g. "2.7" gives 2;
        // a missing or non-numeric value throws.
        int amount = Double.valueOf((String) response.get("amount")).intValue();
        adapter.grantReward(amount);
    }

    @Override
    public final void validationRequestFailed(AppLovinAd ad, int error) {
    }
}
