/*
 * Robolectric tests of MainActivity, which shows the animal page in a WebView and registers a
 * JavaScript bridge on it under the name "android". start() builds a fresh activity before each
 * test and takes the bridge from the WebView, so tests can call bridge methods as the page would.
 * Tests then check what the activity does in reply: URLs and javascript: calls it loads into the
 * WebView, dialogs, started intents and text-to-speech state. Bridge calls that open dialogs run
 * through onBridgeThread, which calls them off the UI thread and then idles the main looper so
 * posted work completes.
 */
package net.norlatec.wanimal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Kept so closingStopsSpeech can drive the activity through destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView mv;
	/**
	 * The object registered under "android"; it is null if the activity registers no such bridge.
	 */
	private MainActivity.JavaScriptExtention android;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		mv = activity.findViewById(R.id.webview);
		android = (MainActivity.JavaScriptExtention) shadowOf(mv).getJavascriptInterface("android");
	}

	@After
	public void noFill() {
		InterstitialAd.fill = false;
	}

	/**
	 * javascript: calls into the page are loaded as URLs too, so this shows both the last page and
	 * the last call made to it.
	 */
	private String lastUrl() {
		return shadowOf(mv).getLastLoadedUrl();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The WebView calls the bridge on its own thread, not on the UI thread. */
	private static void onBridgeThread(Runnable call) throws Exception {
		// get() blocks until the call ends and rethrows any failure wrapped, so an exception in
		// the bridge fails the test.
		FutureTask<Void> task = new FutureTask<>(call, null);
		new Thread(task).start();
		task.get();
		idle();
	}

	@Test
	public void showsIndexWithTheBridge() throws Exception {
		assertEquals("file:///android_asset/animal/index.html", lastUrl());
		assertTrue(mv.getSettings().getJavaScriptEnabled());
		assertTrue(mv.getSettings().getDomStorageEnabled());
		assertNotNull(android);
		// Opening the asset proves the page file ships with the app.
		activity.getAssets().open("animal/index.html").close();
		mv.setVisibility(View.INVISIBLE);
		// The view is hidden first, so a visible view afterwards shows that onPageFinished reveals
		// it.
		shadowOf(mv).getWebViewClient().onPageFinished(mv, lastUrl());
		assertEquals(View.VISIBLE, mv.getVisibility());
	}

	@Test
	public void speaksInTheLanguageItsCodePicks() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Pairs of the code the page sends and the locale expected; the last row checks a code
		// outside the known ones.
		Object[][] rule = {{"0", Locale.ENGLISH}, {"1", Locale.KOREA}, {"2", Locale.JAPAN},
				{"3", Locale.FRANCE}, {"4", Locale.CHINA}, {"5", Locale.GERMAN}, {"6", Locale.ITALY},
				{"es", new Locale("spa", "ESP")}, {"ru", new Locale("ru", "RUS")}, {"7", new Locale("OTHER")}};
		for (Object[] pair : rule) {
			android.nsound((String) pair[0], "word " + pair[0]);
			// The code is the failure message, so a wrong row names itself.
			assertEquals((String) pair[0], pair[1], tts.getCurrentLanguage());
			assertEquals("word " + pair[0], tts.getLastSpokenText());
		}
		// QUEUE_FLUSH means each word replaces any speech still queued.
		assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
	}

	@Test
	public void choosingALanguageTellsThePage() throws Exception {
		onBridgeThread(android::nselect);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The list order sets each item's code: clicking item 3, "français", should make the
		// activity call setSelected('3').
		assertArrayEquals(new CharSequence[] {"English", "한국어", "日本", "français", "中国的", "Deutsch",
				"all'italiana"}, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(3);
		idle();
		assertEquals("javascript:setSelected('3')", lastUrl());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backAsksThePageAndItsDialogExits() throws Exception {
		// Back is consumed and handed to the page, which answers through backout.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:exit();", lastUrl());

		onBridgeThread(android::backout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Animals", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit?", shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and leaves the activity running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A second backout opens a new dialog, whose positive button finishes the activity.
		onBridgeThread(android::backout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOffersTheStoreLink() throws Exception {
		onBridgeThread(android::backout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Animals", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals("Animals", send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		// Only containment is checked, so the text may carry more around the store link.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=net.norlatec.wanimal"));
	}

	@Test
	public void adShowsOnTheNextTickOnlyWhenAsked() {
		InterstitialAd.fill = true;
		// start() runs again after fill is set, so the new activity's ad load is served.
		start();
		// Even with a loaded ad, nothing shows until the page asks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		android.ad();
		// Within 300 ms of ad() exactly one dialog shows, and the later idle proves it is not
		// shown again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void ringingAlertsThePage() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Off-hook and idle states leave the page untouched.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals("file:///android_asset/animal/index.html", lastUrl());
		// Only the ringing state makes the activity call nalert() on the page.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertEquals("javascript:nalert()", lastUrl());
	}

	@Test
	public void closingStopsSpeech() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		controller.destroy();
		assertTrue(tts.isStopped());
		assertTrue(tts.isShutdown());
		assertTrue(shadowOf(mv).wasDestroyCalled());
		idle();
		// A zero time means the main queue holds no pending task, so destroy leaves no delayed
		// work behind.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
