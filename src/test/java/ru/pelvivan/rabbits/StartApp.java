/*
 * Launches the app the way a launcher would and saves a picture of its first screen. The activity
 * class comes from the package manager's launch intent and not from a fixed name, so the test
 * follows whatever activity the manifest marks as the launcher. The main looper is idled before
 * drawing so that posted work has run.
 */
package ru.pelvivan.rabbits;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does (README's start command) and leaves a picture of its first
 * screen in target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Statics are reset because other tests in the same JVM may have left them set.
		TestSupport.reset();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("ru.pelvivan.rabbits");
		assertNotNull(launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// visible() attaches the window so the decor view has a size to draw at.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		ShadowLooper.idleMainLooper();
		View decor = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's size, and native graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + ", screen in target/main-menu.png");
	}
}
