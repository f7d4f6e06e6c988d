// Stand-in for the BellaDex SDK's rewarded delegate: plain.
package com.belladex.sdk;

public interface BellaDexRewardedDelegate {

    void onRewardGranted(int amount);
}
