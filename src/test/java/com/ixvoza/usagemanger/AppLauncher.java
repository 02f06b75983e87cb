/*
 * Builds the main activity through its full lifecycle and idles the main looper for a fixed 2.5
 * seconds of simulated time. It then walks the decor view for output and draws it into a bitmap
 * after an explicit measure and layout. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.ixvoza.usagemanger;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not a test: launches MobileUsage as a user would, lets the loading screen
 * pass, prints the texts on screen and writes target/start.png. Run with mvn -B test -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		MobileUsage activity = Robolectric.buildActivity(MobileUsage.class).setup().get();
		// Advances the paused main looper's clock; posts due within 2500 ms run, and later ones
		// stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts:");
		printTexts(root);
		// Measures and lays out at a fixed 480 by 800 size, so the image does not depend on the
		// emulated display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView)
			System.out.println("  [page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
