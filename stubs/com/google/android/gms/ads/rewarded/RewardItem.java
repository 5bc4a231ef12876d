// Stand-in for Google Mobile Ads (not served by any registry here): the reward handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded;

/**
 * Declares no getAmount or getType, unlike the SDK's interface.
 */
public interface RewardItem {
}
