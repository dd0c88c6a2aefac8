/*
 * Hosts an HTML app from assets in a WebView and exposes JavaScriptExtention to its scripts as
 * "android", so the page can speak text through TextToSpeech, open a language picker, ask for the
 * exit dialog and request an interstitial. Page and Java meet through shared state: ad() sets
 * javascriptInt to 1, and a runnable polled on the main thread shows the ad on its next tick.
 * Going the other way, the back key and an incoming call invoke the page functions exit() and
 * nalert(). onDestroy releases the TTS engine, the runnable, the phone listener and the WebView.
 */
package net.norlatec.wanimal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements TextToSpeech.OnInitListener  {

	private WebView mv;

	private static final int MY_DATA_CHECK_CODE = 1234;
	private TextToSpeech mTTS;
	private InterstitialAd interstitial;
	private Handler mHandler;
	private Runnable mRunnable;
	private static final String interstitial_ID = "YOUR_MAIN_INTERSTITIAL_AD_UNIT_ID";


	private ArrayList<String> mResult;
	/**
	 * Set to 1 by the delayed handler in onPageFinished, two seconds after the page loads.
	 */
	int backKeyUse = 0;

	/**
	 * Volatile because ad() writes it from the JavaScript bridge thread while the runnable reads
	 * it on the main thread. It starts at 1000, so the first tick shows nothing unless ad() has
	 * already run.
	 */
	private volatile int javascriptInt = 1000;
	private String encoding = "UTF-8";

	private final int GOOGLE_STT = 1000;
	private final int MY_UI = 1001;


	public String mSelectedString;

	private JavaScriptExtention javaT = new JavaScriptExtention();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Initalize TTS
		mTTS = new TextToSpeech(this, this);	

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);



		setLayout();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(interstitial_ID);

		AdRequest adRequest = new AdRequest.Builder().build();
		// One ad is requested here, and displayInterstitial later shows it only if it has finished
		// loading.
		interstitial.loadAd(adRequest);

		mRunnable = new Runnable() {
			@Override
			public void run() {
				// If ad() set 1, the next tick shows the ad and resets the flag to 0, so several
				// ad() calls between two ticks give one show.
				if (javascriptInt == 1) {
					displayInterstitial();
				}
				javascriptInt = 0;
				// The runnable reposts itself every 300 ms after a first delay of 1000 ms, until
				// onDestroy removes it.
				mHandler.postDelayed(mRunnable, 300);
			}
		};
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 1000);



		mv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mv.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mv.getSettings().setAppCachePath(appCachePath);
		mv.getSettings().setAllowFileAccess(true);
		mv.getSettings().setAppCacheEnabled(true);

		mv.setVerticalScrollBarEnabled(false);
		mv.setHorizontalScrollBarEnabled(false);
		mv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mv.getSettings().setJavaScriptEnabled(true);
		mv.loadUrl("file:///android_asset/animal/index.html");

		// The page reaches these methods through the global name "android".
		mv.addJavascriptInterface(new JavaScriptExtention(), "android");

		mv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mv.setVisibility(WebView.VISIBLE);
				
				// sets backKeyUse two seconds after the page has finished loading
				Handler not_use = new Handler() {
					public void handleMessage(Message msg) {
						backKeyUse = 1;
						
					};
				};
				not_use.sendEmptyMessageDelayed(0, 2 * 1000);
				
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed by returning true, and the page's exit() function decides what
			// follows.
			mv.loadUrl("javascript:exit();");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	


	/**
	 * Builds a dialog with three buttons: OK finishes the activity, Share opens nshare, and Cancel
	 * dismisses. It must run on the UI thread, which is why backout wraps it in runOnUiThread.
	 */
	public void exit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getText(R.string.app_name));
		alert.setMessage("Exit?");
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		alert.setNeutralButton("Share",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						nshare();
					}
				});
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	public void nshare(){
		// For this package the text is "'<app name>' PlayStore Download", a line break, and the
		// store link ending in id=net.norlatec.wanimal.
		String strShare = "'" + getText(R.string.app_name)
				+ "' PlayStore Download" + "\n"
				+ "https://play.google.com/store/apps/details?id="
				+ getPackageName();

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, strShare);
		// The chooser lets the user pick which app receives the share.
		startActivity(Intent.createChooser(intent, "Share "
				+ getText(R.string.app_name)));
	}
	
    public void onInit(int status) {
    }	
    
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// Only a ringing call reaches the page; off-hook and idle states are ignored.
				mv.loadUrl("javascript:nalert()");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}
	};
	@Override
	protected void onPause() {
		super.onPause();		

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (mTTS != null) {
            // stop() ends any speech in progress before shutdown() releases the engine.
            mTTS.stop();
            mTTS.shutdown();
        }
        // Removing the runnable and unregistering the listener keeps either from calling into the
        // WebView after it is destroyed below.
        mHandler.removeCallbacks(mRunnable);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        mv.destroy();
        super.onDestroy();
    }
	private void setLayout() {
		mv = (WebView) findViewById(R.id.webview);
	}
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}



	/**
	 * Its methods are called from the page's JavaScript and run on a bridge thread, not the UI
	 * thread.
	 */
	public final class JavaScriptExtention {
		JavaScriptExtention() {}

		public void backout() {
			// back 버튼에 대하여 callback 되는 함수
			runOnUiThread(new Runnable() {
				public void run() {
					exit();
				}
			});
		}

		/**
		 * Only raises the flag; the main-thread runnable shows the ad within about 300 ms.
		 */
		public void ad() {
			javascriptInt = 1;
		}

		@SuppressWarnings("unused")
		public void nsound(String code, String text) {

			Locale locale = null;
			// Only the end of code is matched, so a code ending in "es" or "ru" picks Spanish or
			// Russian. Anything unmatched falls back to a bare "OTHER" locale. A null code throws an
			// exception.
			if (code.endsWith("0")) {
				locale = Locale.ENGLISH;
			} else if (code.endsWith("2")) {
				locale = Locale.JAPAN;
			} else if (code.endsWith("4")) {
				locale = Locale.CHINA;
			} else if (code.endsWith("6")) {
				locale = Locale.ITALY;
			} else if (code.endsWith("es")) {
				locale = new Locale("spa", "ESP");
			} else if (code.endsWith("3")) {
				locale = Locale.FRANCE;
			} else if (code.endsWith("5")) {
				locale = Locale.GERMAN;
			} else if (code.endsWith("1")) {
				locale = Locale.KOREA;
			} else if (code.endsWith("ru")) {
				locale = new Locale("ru","RUS"); 

			} else {
				locale = new Locale("OTHER");
			}
			// Each call sets the language and speaks with QUEUE_FLUSH, which cuts off any speech
			// still in progress. For example, code "k2" selects Locale.JAPAN.
			mTTS.setLanguage(locale);
			mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);

		}

		@SuppressWarnings("unused")
		public String nselect() {

			// Seven labels, with the first checked at the start; the tapped index, from 0 to 6,
			// goes to the page as a string.
			final CharSequence[] items = {"English", "한국어", "日本", "français", "中国的", "Deutsch", "all'italiana"};
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder ab = new AlertDialog.Builder(MainActivity.this);   
					ab.setTitle("Change Langues");
					ab.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int whichButton)
						{	
					
							// For example, tapping the third entry runs setSelected('2').
							mv.loadUrl("javascript:setSelected('" + whichButton + "')");
							dialog.cancel();
						}   
					});
					ab.show();
				}
			});

			// Returns at once, before the dialog is shown; the choice reaches the page only
			// through setSelected.
			return null;
		}

	}

}
