/*
 * Robolectric tests of BannerActivity, the screen that loads a local loading page and may show an
 * interstitial ad before it starts MainActivity and finishes. Each test picks whether the ad
 * library serves an ad through the static InterstitialAd.fill flag. The library posts its load
 * answer to the main looper, so a test must idle that looper before the answer can act.
 */
package net.norlatec.wanimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Robolectric's device has the mobile network connected and Wi-Fi not.
@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

	/**
	 * fill is static and outlives a test, so it is reset here to let each test start with loads
	 * that fail with no fill.
	 */
	@After
	public void noFill() {
		InterstitialAd.fill = false;
	}

	/**
	 * A handover means MainActivity is the next started activity and the banner itself is
	 * finishing.
	 */
	private static void assertMainFollows(BannerActivity banner) {
		assertEquals(MainActivity.class.getName(),
				shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
		assertTrue(banner.isFinishing());
	}

	@Test
	public void offlineOpensMainAtOnce() {
		InterstitialAd.fill = true;
		ConnectivityManager connect = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With Wi-Fi already off, clearing the mobile network leaves the device with no
		// connection.
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		WebView mv = banner.findViewById(R.id.webview);
		assertEquals("file:///android_asset/animal/loading.html", shadowOf(mv).getLastLoadedUrl());
		assertMainFollows(banner);
		// fill is set, yet no dialog shows, so the offline path hands over without an ad.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void connectedWithoutAdOpensMainOnTheAnswer() {
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		// The failed-load answer is posted to the main looper; idling runs it and the handover
		// follows.
		shadowOf(Looper.getMainLooper()).idle();
		assertMainFollows(banner);
	}

	@Test
	public void connectedShowsTheAdThenOpensMain() {
		InterstitialAd.fill = true;
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		// While the ad is on screen MainActivity must not start yet.
		assertNull(shadowOf(banner).getNextStartedActivity());
		// Dismissing the ad dialog reports onAdClosed, and the idle lets the activity react to it.
		ad.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertMainFollows(banner);
	}
}
