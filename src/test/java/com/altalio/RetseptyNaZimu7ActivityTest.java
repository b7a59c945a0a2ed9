/*
 * Robolectric tests start the manifest's launcher activity and drive it through its screen: the
 * start page in a WebView, the exit dialog, the rate button, a recommended-app button that
 * downloads an image and an address, link handling inside the page, back navigation, and ad
 * loading counted by taps. Each test begins from launch(), which builds a fresh activity and
 * stores the controller, activity and WebView in fields the tests share. Helpers read and answer
 * the latest alert dialog, tap the recommended button on a worker thread and wait for it, and
 * collect the ad stubs' log lines in order.
 */
package com.altalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.yandex.mobile.ads.banner.BannerAdView;

import java.nio.file.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RetseptyNaZimu7ActivityTest {
	/**
	 * The start page must contain this link (checked at start), and the page's client must hand it
	 * to the store.
	 */
	private static final String MARKET_LINK = "market://search?q=pub:altalio";
	private static final String SECOND_PAGE = "file:///android_asset/b.html";

	/**
	 * Kept so a test can destroy the activity and check what it releases.
	 */
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private WebView page;

	/** Starts the app as Android does: Picasso's provider first, then the manifest's launcher activity. */
	@Before
	public void launch() throws ClassNotFoundException {
		// The authority is the application id followed by Picasso's own suffix, so Picasso.get()
		// in the activity finds its context.
		Robolectric.setupContentProvider(PicassoProvider.class, "com.altalio.com.squareup.picasso");
		Context app = RuntimeEnvironment.getApplication();
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so the tests follow whichever activity the
		// manifest marks as launcher.
		Class<?> type = Class.forName(start.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before any test runs.
		controller = Robolectric.buildActivity(type.asSubclass(Activity.class), start).setup();
		activity = controller.get();
		page = activity.findViewById(R.id.webView1);
	}

	@Test
	public void startShowsThePageButtonsAndBanner() throws Exception {
		assertEquals("file:///android_asset/a.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
		assertTrue(new String(activity.getAssets().open("a.html").readAllBytes()).contains(MARKET_LINK));
		assertEquals("Выход", ((TextView) activity.findViewById(R.id.button1)).getText().toString());
		assertTrue(activity.findViewById(R.id.banner_view) instanceof BannerAdView);
	}

	@Test
	public void exitAsksThenNoStaysAndYesFinishes() {
		// "No" goes first: after "yes" the activity is finishing, so the second round could not
		// show that it stays.
		for (int answer : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			activity.findViewById(R.id.button1).performClick();
			assertEquals("Закрыть программу?", exitQuestion());
			answer(answer);
			assertEquals(answer == AlertDialog.BUTTON_POSITIVE, activity.isFinishing());
		}
	}

	@Test
	public void rateOpensTheStoreOrToastsWithoutIt() {
		activity.findViewById(R.id.button2).performClick();
		assertEquals("market://details?id=com.altalio", shadowOf(activity).getNextStartedActivity().getDataString());

		// From here on, startActivity throws ActivityNotFoundException when nothing resolves the
		// intent, which takes the toast path.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.button2).performClick();
		assertEquals("У вас не установлен Play маркет", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendedAppShowsTheImageAndOpensTheJoinedAddress() throws Exception {
		ImageButton rec = activity.findViewById(R.id.imageButton1);
		// This waits at most 100 rounds of 100 ms for the image download: the sleep lets the
		// background thread run, and idleFor runs what it posts to the main thread.
		for (int i = 0; i < 100 && rec.getDrawable() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(430, rec.getDrawable().getIntrinsicWidth());
		assertEquals("market://details?id=org.example.pickles", tapRecommended().getDataString());
		// With no store resolving the intent, the tap starts nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertNull(tapRecommended());
		shadowOf(activity.getApplication()).checkActivities(false);

		// An empty file, and then no file at all, must both leave nothing started.
		Path uri = Path.of("target/www/1and/uri.txt");
		Files.write(uri, new byte[0]);
		assertNull(tapRecommended());
		Files.delete(uri);
		assertNull(tapRecommended());
	}

	@Test
	public void marketLinksOpenTheStoreAndOtherLinksLoadInThePage() {
		// The client is called directly, so its return value can be checked without loading a
		// page.
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, MARKET_LINK));
		assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// The return value is not checked here, only that the page itself loads the address.
		client.shouldOverrideUrlLoading(page, SECOND_PAGE);
		assertEquals(SECOND_PAGE, shadowOf(page).getLastLoadedUrl());

		shadowOf(activity.getApplication()).checkActivities(true);
		// False when no store activity can take the link.
		assertFalse(client.shouldOverrideUrlLoading(page, MARKET_LINK));
	}

	@Test
	public void backStepsThroughThePageHistoryThenAsksToExit() {
		// Robolectric's WebView keeps no history: the test adds each page loaded, as a WebView would.
		shadowOf(page).pushEntryToHistory(page.getUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SECOND_PAGE);
		shadowOf(page).pushEntryToHistory(page.getUrl());
		// Two history entries, so the first back goes to the start page and shows no dialog.
		activity.onBackPressed();
		assertEquals("file:///android_asset/a.html", page.getUrl());
		assertNull(ShadowAlertDialog.getLatestDialog());

		// With nothing left to go back to, back asks to exit instead.
		activity.onBackPressed();
		assertEquals("Закрыть программу?", exitQuestion());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ninthTapThenEveryTwentiethLoadsAdsUntilDestroyed() {
		// Moves are not counted, so after nine events only eight taps have been counted and
		// nothing has loaded yet.
		tap(MotionEvent.ACTION_DOWN, 8);
		tap(MotionEvent.ACTION_MOVE, 1);
		assertTrue(ads().isEmpty());
		tap(MotionEvent.ACTION_DOWN, 1);
		// The ninth tap loads and shows the interstitial, then loads the banner, in that order.
		assertEquals(List.of("interstitial loadAd", "interstitial show", "banner loadAd"), ads());
		tap(MotionEvent.ACTION_DOWN, 19);
		assertEquals(3, ads().size());
		// The 29th tap is the next one to load: 19 taps add nothing, the 20th adds three lines.
		tap(MotionEvent.ACTION_DOWN, 1);
		assertEquals(6, ads().size());

		controller.destroy();
		// Destroying the activity adds a seventh line; the banner stub's destroy logs nothing.
		assertEquals("interstitial destroy", ads().get(6));
	}

	private String exitQuestion() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	private void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Dialog button clicks are delivered through a Handler, so the listener runs only once the
		// main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the recommended-app button and waits for its download on a worker thread. */
	private Intent tapRecommended() throws InterruptedException {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// AsyncTask work then runs on this executor rather than on the paused scheduler.
		ShadowPausedAsyncTask.overrideExecutor(worker);
		activity.findViewById(R.id.imageButton1).performClick();
		// Shutting down after the click lets awaitTermination return as soon as the queued
		// download ends, or after 20 s.
		worker.shutdown();
		worker.awaitTermination(20, TimeUnit.SECONDS);
		// This runs the task's result on the main thread; getNextStartedActivity gives null when
		// nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void tap(int action, int times) {
		for (int i = 0; i < times; i++) {
			// Each event goes through dispatchTouchEvent, so any touch listener on the WebView
			// sees it.
			page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		}
	}

	private static List<String> ads() {
		// These are the lines the ad stubs log under their tag, in order.
		return ShadowLog.getLogsForTag("YandexMobileAds").stream().map(item -> item.msg).collect(Collectors.toList());
	}
}
