/*
 * Shows a local loading page in a WebView and, when the mobile network or Wi-Fi is connected,
 * requests an interstitial ad that is shown as soon as it loads. Closing the ad or a failed load
 * opens MainActivity and finishes this activity. With no connection it moves straight on to
 * MainActivity.
 */
package net.norlatec.wanimal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BannerActivity extends Activity {

	private WebView mv;
	private InterstitialAd interstitial;
	private Handler mHandler;
	private Runnable mRunnable;
	private static final String interstitial_ID = "YOUR_BANNER_INTERSTITIAL_AD_UNIT_ID";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either the mobile network or Wi-Fi being connected is enough to try an ad. A null result
		// from either lookup counts as not connected.
		NetworkInfo mobileInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (  (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) ) {


			// interstitial ad
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(interstitial_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			// Both exits from the ad lead to MainActivity, and finish() keeps Back from returning
			// to the loading page.
			interstitial.setAdListener(new AdListener()
			{
				public void onAdLoaded()
				{
					displayInterstitial();
				}

				@Override
				public void onAdClosed() {
					Intent intent = new Intent(BannerActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					Intent intent = new Intent(BannerActivity.this, MainActivity.class);
					startActivity(intent);
					finish();

				}
			});




		}else{
			// finish() does not return, so the WebView setup below still runs before the activity
			// is torn down.
			Intent intent = new Intent(BannerActivity.this, MainActivity.class);
			startActivity(intent);

			finish();

		}
		// Must run before the mv calls below, since mv is only assigned here.
		setLayout();

		mv.getSettings().setUseWideViewPort(true);
		mv.getSettings().setLoadWithOverviewMode(true);
		mv.setVerticalScrollBarEnabled(false);
		mv.setHorizontalScrollBarEnabled(false);
		mv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mv.getSettings().setAllowFileAccess(true);
		// Clearing the cache and using LOAD_NO_CACHE makes the loading page come from the asset
		// each time.
		mv.clearCache(true);

		mv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mv.loadUrl("file:///android_asset/animal/loading.html");

	}
	private void setLayout() {
		mv = (WebView) findViewById(R.id.webview);
	}
	/**
	 * Called from onAdLoaded, so isLoaded normally holds here; the guard only skips show() if it
	 * does not.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
