// Stand-in for AppLovin's reward listener: plain.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {

    void userDeclinedToViewAd(AppLovinAd ad);

    void userOverQuota(AppLovinAd ad, Map slot);

    void userRewardRejected(AppLovinAd ad, Map slot);

    void userRewardVerified(AppLovinAd ad, Map slot);

    void validationRequestFailed(AppLovinAd ad, int error);
}
