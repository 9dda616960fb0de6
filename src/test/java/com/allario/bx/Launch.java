/*
 * Launches the app through its launcher intent, idles 4 s of looper time so the first screen can
 * start the next one, and follows it with next. It prints the reached activity's class name and
 * walks its views depth-first, printing each visible TextView's text, or its hint in brackets. It
 * then draws the decor view into a bitmap and saves it as PNG; GraphicsMode NATIVE makes that
 * drawing produce real pixels.
 */
package com.allario.bx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the app from its launcher intent against the replacement
 * server, lets the splash run, prints the texts of the screen it reaches and writes
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity start = launch();
		// Four seconds of looper time let any delayed start from the first screen fire before
		// next() looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Activity screen = next(start);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path is resolved against the working directory; FileOutputStream fails if
		// target/ does not exist there.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screen.png");
	}

	private static void print(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The two checks are independent, so buttons and other TextView subclasses are printed
		// too.
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field prints its hint in brackets, and "[null]" when it has no hint.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : "[" + tv.getHint() + "]";
			System.out.println("  " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
