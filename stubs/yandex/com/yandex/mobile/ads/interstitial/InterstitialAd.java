/* Stand-in for the Yandex Mobile Ads SDK, an ad service not rebuilt. */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.yandex.mobile.ads.common.AdRequest;

public class InterstitialAd {
	private InterstitialAdEventListener listener;

	public InterstitialAd(Context context) {
	}

	public void setBlockId(String blockId) {
	}

	public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("YandexMobileAds", "interstitial loadAd");
		// Always reports a load at once, never a failure, unlike the SDK's network load.
		if (listener != null) listener.onAdLoaded();
	}

	public void show() {
		Log.i("YandexMobileAds", "interstitial show");
		if (listener != null) listener.onAdShown();
	}

	/** Ends the ad: later loads and shows reach no listener. */
	public void destroy() {
		Log.i("YandexMobileAds", "interstitial destroy");
		listener = null;
	}
}
