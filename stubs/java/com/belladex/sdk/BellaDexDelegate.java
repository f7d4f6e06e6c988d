// Stand-in for the BellaDex SDK's delegate: plain; every event is optional. Arguments are zone ids.
package com.belladex.sdk;

public interface BellaDexDelegate {

    default void onAdCached(int zoneId) {
    }

    default void onAdShown(int zoneId) {
    }

    default void onAdClicked(int zoneId) {
    }

    default void onAdFailToShow(int zoneId) {
    }

    default void onAdSkipped(int zoneId) {
    }
}
