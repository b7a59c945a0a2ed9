/* Stand-in for the Yandex Mobile Ads SDK, an ad service not rebuilt. */
package com.yandex.mobile.ads.banner;

public final class AdSize {
	public static final AdSize BANNER_320x50 = new AdSize();
}
