package com.bradero.ghsdk.reflection.admob;

public class AdMob
{
	public enum AdFormat
	{
		INTERSTITIAL,
		REWARDED
	}

	public void _setCurrentAd(AdFormat adFormat, Object ad)
	{
	}
}
