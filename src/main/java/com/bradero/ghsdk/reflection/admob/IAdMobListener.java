/*
 * Receiver of one ad's events, each tagged with its format. Load failures carry a result code and
 * text, show failures carry only text, and rewards carry an amount and a type.
 */
package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.admob.AdMob.AdFormat;

public interface IAdMobListener
{
	void onAdLoaded(AdFormat adFormat);
	void onAdFailedToLoad(AdFormat adFormat, Types.ResultCode resultCode, String description);
	void onAdShowedFullScreenContent(AdFormat adFormat);
	void onAdDismissedFullScreenContent(AdFormat adFormat);
	void onAdFailedToShowFullScreenContent(AdFormat adFormat, String description);
	void onAdImpression(AdFormat adFormat);
	void onAdClicked(AdFormat adFormat);
	void onUserEarnedReward(AdFormat adFormat, int amount, String type);
}
