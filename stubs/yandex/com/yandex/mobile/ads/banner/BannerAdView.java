/* Stand-in for the Yandex Mobile Ads SDK, an ad service not rebuilt. */
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends View {
	private BannerAdEventListener listener;

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlockId(String blockId) {
	}

	public void setAdSize(AdSize size) {
	}

	public void setBannerAdEventListener(BannerAdEventListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("YandexMobileAds", "banner loadAd");
		// Always succeeds at once; the SDK loads over the network and may fail.
		listener.onAdLoaded();
	}

	public void destroy() {
	}
}
