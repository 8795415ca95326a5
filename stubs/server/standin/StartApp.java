/*
 * Stands in for the device that hosts the app: starts the content and ad stand-ins on their
 * default ports (8090, 8091, as the app's settings name them), runs the launcher screen
 * SplashScreenActivity under Robolectric, follows it to the screen it opens, prints that screen's
 * class and the boards on its tiles, and saves a picture of it to target/start.png.
 * Run from the project folder: mvn -Dtest=StartApp test
 * (the name keeps it out of the plain "mvn test" run). It holds none of the app's logic.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevex.android.ui.activity.SplashScreenActivity;

/**
 * The host's part of starting the app: launch, follow the started screen, show what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer content = ContentServer.start(8090);
		AdServer ads = AdServer.start(8091);
		try {
			ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(
					SplashScreenActivity.class).setup();
			Intent next = null;
			for (int i = 0; i < 300 && next == null; i++) {
				idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null) {
				throw new AssertionError("The splash screen opened no screen");
			}
			// The new screen covers the splash screen, so the system stops it.
			splash.pause().stop();
			Activity screen = open(next);
			// Time for the tile pictures to arrive.
			for (int i = 0; i < 60; i++) {
				idle();
			}
			System.out.println("Screen: " + screen.getClass().getName());
			System.out.println("Boards: " + String.join(", ", tileTexts(screen)));
			View root = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target", "start.png");
			png.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			content.stop();
			ads.stop();
		}
	}

	/**
	 * Creates, starts and shows the activity the intent names, as the system would.
	 */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Lets the main looper run what is due, and background work go on.
	 */
	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(20);
	}

	/**
	 * Texts of the tappable tiles on the page the screen's pager shows.
	 */
	public static List<String> tileTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		ViewPager pager = findPager(activity.getWindow().getDecorView());
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				collect(page, false, texts);
			}
		}
		return texts;
	}

	private static void collect(View view, boolean inTile, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		inTile |= view.hasOnClickListeners();
		if (inTile && view instanceof TextView && !(view instanceof Button)) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), inTile, texts);
			}
		}
	}

	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
			if (pager != null) {
				return pager;
			}
		}
		return null;
	}
}
