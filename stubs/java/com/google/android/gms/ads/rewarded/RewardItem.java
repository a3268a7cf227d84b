package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' reward item (an ad service): the amount and type of a reward.
 */
public interface RewardItem {
    int getAmount();

    String getType();
}
