/*
 * Runs the app as a launcher would: it takes the package's launch intent, builds the activity it
 * names, idles the main looper, and prints the screen name with the URL its WebView last loaded.
 * It then follows whatever activity that screen started, until one starts none.
 */
package net.norlatec.wanimal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app on Robolectric as a launcher does: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.norlatec.wanimal");
		while (intent != null) {
			// asSubclass fails fast if the intent names a class that is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			// Every screen reached must have a view with id webview.
			WebView page = activity.findViewById(R.id.webview);
			System.out.println(screen.getSimpleName() + " " + shadowOf(page).getLastLoadedUrl());
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}
