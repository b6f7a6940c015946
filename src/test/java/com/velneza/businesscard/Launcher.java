/*
 * Drives app start-up under Robolectric. It builds the launcher activity, then repeatedly takes
 * the next started intent and builds that activity, for at most three hops. Guide screens are
 * clicked until they finish, and the first screen that is not a guide ends the loop. Each visited
 * screen's visible texts are printed, and the final screen's decor view is laid out at 480x800 and
 * drawn to a PNG.
 */
package com.velneza.businesscard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velneza.businesscard.activity.LoadingActivity;
import com.velneza.businesscard.activity.NoviceGuideActivity;
import com.velneza.stub.CardServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;

/**
 * The start (README: mvn test -Dtest=Launcher): does the phone's part. It starts the server stand-in and the
 * host shim, launches LoadingActivity as the home screen would, follows the screens it starts (tapping
 * through the guide as a user would), prints each screen's title and visible texts and saves the last one as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		CardServer server = CardServer.start();
		// Installed before any activity is built, so every activity below sees the patched context
		// and package manager.
		Host.install();
		ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show(screen);
		for (int i = 0; i < 3; i++) {
			Host.waitFor(() -> phone.peekNextStartedActivity() != null);
			// The peek above leaves the intent queued. This call removes it, so the next hop waits
			// for a fresh one.
			Intent next = phone.getNextStartedActivity();
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			show(screen);
			if (!(screen instanceof NoviceGuideActivity)) {
				break;
			}
			View guide = screen.findViewById(R.id.novice_guide);
			while (!screen.isFinishing()) {
				// Moves the wall clock one second past uptime before every click, and keeps
				// clicking until the guide activity finishes.
				SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
				guide.performClick();
			}
		}
		View root = screen.getWindow().getDecorView();
		// Exact 480x800 specs make the layout match the bitmap size below, whatever size the
		// window was given.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
		server.stop();
	}

	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle() + "\n" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// An invisible or gone view skips its whole subtree, so texts inside hidden containers are
		// not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. Each kept text is indented three spaces under the screen's
		// header line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("   ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
