package com.belladex.mediation.impl;

import android_support.AdRewardListener;
import android_support.LoadedAd;

import java.util.Map;

/**
 * Only a verified reward reaches the adapter. Declines, quota limits, rejections and failed
 * validation are ignored.
 */
final class RewardVerificationListener implements AdRewardListener {

    private RewardedAdapter adapter;

    RewardVerificationListener(RewardedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void userDeclinedToViewAd(LoadedAd ad) {
        // not interested
    }

    @Override
    public final void userOverQuota(LoadedAd ad, Map slot) {
    }

    @Override
    public final void userRewardRejected(LoadedAd ad, Map slot) {
        // reward was rejected
    }

    @Override
    public final void userRewardVerified(LoadedAd ad, Map slot) {
        // The amount arrives as a decimal string and is truncated toward zero, so "2.9" gives 2. A
        // missing or non-numeric value throws.
        int amount = Double.valueOf((String) slot.get("amount")).intValue();
        adapter.grantReward(amount);
    }

    @Override
    public final void validationRequestFailed(LoadedAd ad, int error) {
    }
}
