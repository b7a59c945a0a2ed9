/*
 * Shows a help screen built around a WebView holding a bundled HTML page, with exit and rate
 * buttons, a remotely loaded image button, a banner ad and an interstitial ad. onCreate wires the
 * views and listeners, and the WebView's touch listener counts taps in counttaps, requesting both
 * ads with the shared mAdRequest once the count passes 20. The interstitial shows itself as soon
 * as it loads. Tapping the image runs a background task that downloads a text file and opens its
 * joined content as an address. Back walks the WebView history before offering to close the
 * screen.
 */
package com.altalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.yandex.mobile.ads.banner.AdSize;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RetseptyNaZimu7Activity extends Activity {
	private static final String MY_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
	private static final String MY_AD_UNIT_ID1 = "YOUR_ADMOB_AD_UNIT_ID_1";
	private static final String PATH_TO_SERVER = "https://www.appmaker.example/1and/uri.txt";

	Button btnExit;
	Button btnRate;
	ImageButton rec;
	WebView webView;

	private Handler handler = new Handler()  ;
	/**
	 * Starting at 12 means the first ad request comes on the ninth tap (13 up to 21, and 21 > 20);
	 * after the reset to 1 it takes twenty taps (2 up to 21).
	 */
	int counttaps=12;

	private static final String INTERSTITIAL_BLOCK_ID= "YOUR_YANDEX_INTERSTITIAL_BLOCK_ID";
	private static final String BANNER_BLOCK_ID= "YOUR_YANDEX_BANNER_BLOCK_ID";

	private static final String TAG = RetseptyNaZimu7Activity.class.getSimpleName();
	private static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

	private InterstitialAd mInterstitialAd;
	private AdRequest mAdRequest;
	private BannerAdView mBannerAdView;

	private TextView fileContent;

	@Override
	public void onBackPressed() {
		// Only when the WebView has no earlier page does Back show the close dialog.
		if (webView.canGoBack()) {
			webView.goBack();
		} else
		{
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Выход")
					.setMessage("Закрыть программу?")
					.setPositiveButton("Да", new DialogInterface.OnClickListener()
					{
						public void onClick
								(DialogInterface dialog, int which)
						{
							finish();
						}
					})
					.setNegativeButton("Нет", null)
					.show();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The completion callback does nothing, so the ad objects below are built without waiting
		// for initialization.
		MobileAds.initialize(this, new InitializationListener() {
			@Override
			public void onInitializationCompleted() {

			}
		});

		// This builds mAdRequest, which initBannerView rebuilds; both ads later load with that one
		// request object.
		initInterstitialAd();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		btnExit = findViewById(R.id.button1);
		btnRate = findViewById(R.id.button2);
		rec = findViewById(R.id.imageButton1);
		// Picasso fetches the image and scales it to 430×138 before placing it in the button.
		Picasso.get().load("https://www.appmaker.example/1and/rec.png").resize(430, 138).into(rec);
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				// A new task is made on every click, since an AsyncTask instance can run only
				// once.
				new DownloadFilesTask().execute();
			}
		};
		rec.setOnClickListener(ocl);
		View.OnClickListener oclBtn = new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Выход")
						.setMessage("Закрыть программу?")
						.setPositiveButton("Да", new DialogInterface.OnClickListener()
						{
							public void onClick
									(DialogInterface dialog, int which)
							{
								finish();
							}
						})
						.setNegativeButton("Нет", null)
						.show();
			}
		};
		btnExit.setOnClickListener(oclBtn);

		View.OnClickListener oclrate = new View.OnClickListener() {
			public void onClick(View v) {
				// The market: address needs a store app to handle it; without one, startActivity
				// throws and a toast is shown.
				Uri address = Uri.parse("market://details?id=com.altalio");
				Intent ii = new Intent(Intent.ACTION_VIEW, address);
				try {
					startActivity(ii);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(RetseptyNaZimu7Activity.this, "У вас не установлен Play маркет", Toast.LENGTH_SHORT).show()
					;
				}
			}
		};
		btnRate.setOnClickListener(oclrate);
		// webView must be set before displayInterstitial, which attaches the tap listener to it, and
		// before any back press.
		webView = findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/a.html");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Links other than market ones load inside the same WebView, since loadUrl is called and
		// true is returned.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// "market" links open the developer page in the store instead
				if (Uri.parse(url).getScheme().equals("market")) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
					try {
						startActivity(i);
						return true;
					} catch (ActivityNotFoundException anfe) {
						// Returning false lets the WebView try to load the market address itself.
						return false;
					}
				}
				view.loadUrl(url);
				return true;
			}
		});

		mBannerAdView = findViewById(R.id.banner_view);
		initBannerView();

		displayInterstitial();

	}

	private void initInterstitialAd() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setBlockId(INTERSTITIAL_BLOCK_ID);
		mAdRequest = new AdRequest.Builder().build();
		mInterstitialAd.setInterstitialAdEventListener(mInterstitialAdEventListener);
	}

	private void initBannerView() {
		mBannerAdView.setBlockId(BANNER_BLOCK_ID);
		mBannerAdView.setAdSize(AdSize.BANNER_320x50);
		// This request replaces the one made in initInterstitialAd and is the one both ads use.
		mAdRequest = new AdRequest.Builder().build();
			mBannerAdView.setBannerAdEventListener(mBannerAdEventListener);
	}

	private InterstitialAdEventListener mInterstitialAdEventListener = new InterstitialAdEventListener() {
		@Override
		public void onAdLoaded() {
			// Showing on load means each interstitial request made by the tap counter is displayed
			// without further action.
			mInterstitialAd.show();
		}
		@Override
		public void onAdFailedToLoad(AdRequestError adRequestError) {
		}
		@Override
		public void onAdShown() {
		}
		@Override
		public void onAdDismissed() {}
		@Override
		public void onLeftApplication() { }
		@Override
		public void onReturnedToApplication() {}
	};

	private final BannerAdEventListener mBannerAdEventListener = new BannerAdEventListener() {
		@Override
		public void onAdFailedToLoad(AdRequestError adRequestError) {
		}
		@Override
		public void onAdLoaded() {
		}
		@Override
		public void onLeftApplication() { }
		@Override
		public void onReturnedToApplication() {}
	};

	@Override
	protected void onDestroy() {
		// The ads are released before the activity is torn down.
		mInterstitialAd.destroy();
		mBannerAdView.destroy();
		super.onDestroy();
	}

	private String downloadRemoteTextFileContent() {
		String lineResult = "";
		URL url = null;
		try {
			url = new URL(PATH_TO_SERVER);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			// readLine drops line breaks, so the lines of a multi-line file are joined into one
			// string.
			URLConnection conn = url.openConnection();
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(
							conn.getInputStream()))) {

				String l = null;
				while ((l=in.readLine())!=null) {
					lineResult+=l;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any read failure yields an empty string, which onPostExecute treats as nothing to
			// open.
			lineResult = "";
		}
		return lineResult;
	}

	public void displayInterstitial() {
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is counted, so a tap that drags still counts once.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					counttaps++;
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					// every few taps request new ads
					if(counttaps>20){
						mInterstitialAd.loadAd(mAdRequest);
						mBannerAdView.loadAd(mAdRequest);
						counttaps=1;
					}
				}
				// Returning false leaves the touch to the WebView for scrolling and link clicks.
				return false;
			}
		});
	}
	private class DownloadFilesTask extends AsyncTask<URL, Void, String> {

		@Override
		protected String doInBackground(URL... req) {
			// The URL parameters are ignored; the address always comes from PATH_TO_SERVER.
			return downloadRemoteTextFileContent();
		}
		/**
		 * This runs on the main thread, so it can start an activity; an empty result opens
		 * nothing.
		 */
		protected void onPostExecute(String res) {
			if (!TextUtils.isEmpty(res)) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(res));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException anfe) {
					// With no app to take the address, nothing is opened.
				}
			}
		}
	}
}
