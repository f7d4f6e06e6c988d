// Stand-in for the rewarded-video SDK's reward listener: plain.
package android_support;

import java.util.Map;

public interface AdRewardListener {

    void userDeclinedToViewAd(LoadedAd ad);

    void userOverQuota(LoadedAd ad, Map slot);

    void userRewardRejected(LoadedAd ad, Map slot);

    void userRewardVerified(LoadedAd ad, Map slot);

    void validationRequestFailed(LoadedAd ad, int error);
}
