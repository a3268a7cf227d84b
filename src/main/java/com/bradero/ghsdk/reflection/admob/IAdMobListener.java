package com.bradero.ghsdk.reflection.admob;

import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.admob.AdMob.AdFormat;

public interface IAdMobListener
{
	void onAdLoaded(AdFormat adFormat);
	void onAdFailedToLoad(AdFormat adFormat, Types.ResultCode resultCode, String description);
}
