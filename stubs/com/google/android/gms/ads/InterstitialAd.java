// A stand-in for Google Mobile Ads, which can't be had here. There is no ad network: a load fails
// with no fill, unless a test's own call sets fill. A shown ad is a plain dialog; closing it reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private static final int ERROR_CODE_NO_FILL = 3;

	/** Set only by tests: loads that follow serve an ad. */
	public static boolean fill = false;

	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * The unit ID is ignored in this stub; Google Mobile Ads loads ads for it.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean served = fill;
		// The answer comes later on the main thread, never inside loadAd.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loaded = served;
				if (listener == null) {
					return;
				}
				if (served) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Dialog ad = new Dialog(context);
		ad.setTitle("Ad");
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
		ad.show();
	}
}
