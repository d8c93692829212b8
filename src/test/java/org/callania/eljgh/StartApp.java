/*
 * Runs the app end to end under Robolectric with native graphics, so that drawing the decor view
 * gives real pixels and not a blank bitmap. A local ContentServer serves stubs/contentserver/data
 * on localhost for the whole run and is stopped in the finally block even when a step throws.
 * Title and rows are gathered in one StringBuilder so the printed report and the saved one match.
 */
package org.callania.eljgh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the plain test run): starts the content server
 * stand-in, runs the launcher, follows it to the main list, waits for the first launch, prints the
 * list's rows (also to target/start.txt) and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server binds localhost on this port, so the port must be free or the constructor
		// throws; the third file is the log that promo reports are appended to.
		ContentServer server = new ContentServer(new File("stubs/contentserver/data"), 8095, new File("target/promo_complete.log"));
		server.start();
		try {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			StringBuilder out = new StringBuilder("Title: " + list.getTitle() + "\n");
			for (String row : Run.rows(list)) out.append(row).append('\n');
			// the first launch's hint: a touch hides it and passes on to the list
			View decor = list.getWindow().getDecorView();
			long now = SystemClock.uptimeMillis();
			// The DOWN alone hides the hint (StartTest sees it GONE right after one); the CANCEL
			// ends the gesture so the list is not left with an unfinished press at (5, 5).
			decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, 5, 0));
			// Runs the work posted to the main looper so the hide and any relayout are done before
			// the screenshot is drawn.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			// The bitmap takes the decor's current size; createBitmap throws on a zero width or
			// height, so layout must already have run.
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			try (FileOutputStream png = new FileOutputStream("target/screenshot.png")) {
				// PNG is lossless, so the quality value 100 has no effect.
				shot.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			out.append("Screenshot: target/screenshot.png\n");
			System.out.print(out);
			// Files.write creates or truncates start.txt but not its folder, so target must
			// already exist, as it must for the PNG above.
			Files.write(Paths.get("target/start.txt"), out.toString().getBytes("UTF-8"));
		} finally {
			server.stop();
		}
	}
}
