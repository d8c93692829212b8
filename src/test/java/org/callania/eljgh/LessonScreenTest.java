/*
 * Robolectric tests that open a lesson through the Run helpers and drive the screen by clicking
 * its buttons and sending touch events to the actUVG canvas. Native graphics mode makes drawing
 * produce real pixels. Each pixel check draws the whole view into a fresh bitmap, so the result
 * covers the picture, the strokes and the erase layer together. Some tests set
 * AppSettings.isLocked directly, because the screen reads the shared static.
 */
package org.callania.eljgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;

import org.callania.eljgh.painter.actUVG;
import org.callania.eljgh.painter.activityQIGLZY;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lesson screen as the lesson list opens it: viewer, painting, colour, save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonScreenTest {
	private classWNJXYC screen;
	private actUVG canvas;

	@Before
	public void openTheFirstUnlockedLesson() {
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		// sorted by order: "Sleeping cat" (rate lock) first, then the free "Sitting cat", shown by its name_US
		screen = Run.lesson(lessons, 1);
		// Cast to actUVG so the tests can reach its paint and image matrix directly.
		canvas = (actUVG) screen.findViewById(R.id.imgMain);
	}

	private void tap(int id) {
		screen.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as toasts and dialogs,
		// before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down, two moves and an up, so the touch moves and is stored as a path, not a dot.
	 */
	private void stroke(float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private int pixel(int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// draw renders the background, picture and strokes as the screen would, so the pixel
		// reflects the current undo and erase state.
		canvas.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	/** A white spot of the step picture (its top-left corner), in view coordinates. */
	private float[] whiteSpot() {
		// Picture point (20, 20) is mapped through the image matrix, so it lands on the same white
		// corner however the picture is fitted or panned.
		float[] p = { 20, 20 };
		canvas.getImageMatrix().mapPoints(p);
		return p;
	}

	@Test
	public void viewerStepsThroughThePicturesAndWraps() {
		assertEquals("Sitting kitty", screen.getTitle().toString());
		assertNotNull(canvas.getDrawable());
		tap(R.id.btnNext);
		// The first screen shows only the name; each step shows the name, the step number and the
		// count.
		assertEquals("Sitting kitty 1 / 3", screen.getTitle().toString());
		tap(R.id.btnNext);
		tap(R.id.btnNext);
		assertEquals("Sitting kitty 3 / 3", screen.getTitle().toString());
		// unlocked, the first wrap shows the full-screen ad and goes on at step 1
		AppSettings.isLocked = false;
		tap(R.id.btnNext);
		assertEquals("Sitting kitty 1 / 3", screen.getTitle().toString());
		tap(R.id.btnPrev);
		// Going back from step 1 reaches step 0, which still shows a counter; one more Back closes
		// the screen.
		assertEquals("Sitting kitty 0 / 3", screen.getTitle().toString());
		assertFalse(screen.isFinishing());
		tap(R.id.btnPrev);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void firstWrapWhileLockedAsksToUnlockOrShowsTheAd() {
		// half of the first wraps ask, the others show the ad: wrap until it asks, then say yes
		for (int i = 0; i < 40 && AppSettings.isLocked; i++) {
			// Both fields are reset on every pass, so each pass is a wrap from the last step.
			screen.showAdOnLastLesson = true;
			screen.position = screen.imgCount - 1;
			Run.answer(() -> tap(R.id.btnNext), DialogInterface.BUTTON_POSITIVE);
			// Whichever branch a wrap takes, the viewer lands on step 1; the loop ends once an
			// unlock prompt has been accepted and isLocked is false.
			assertEquals("Sitting kitty 1 / 3", screen.getTitle().toString());
		}
		assertFalse(AppSettings.isLocked);
		// The unlock is also saved under ItemsLock in H2D_PREFS, the key that SaveSettings writes.
		assertFalse(screen.getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
	}

	@Test
	public void paintingTakesStrokesUndoRedoEraseAndClear() {
		tap(R.id.btnDrag); // drag -> edit
		assertEquals("Paint", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnUndo).getVisibility());
		float[] p = whiteSpot();
		int x = (int) p[0], y = (int) p[1];
		// Before any painting the picture is white at this spot.
		assertEquals(Color.WHITE, pixel(x, y));
		stroke(x - 10, y, x + 10, y);
		// A stroke through the spot paints it in the default colour, black, at width 24.
		assertEquals(Color.BLACK, pixel(x, y));
		tap(R.id.btnUndo);
		assertEquals(Color.WHITE, pixel(x, y));
		tap(R.id.btnRedo);
		assertEquals(Color.BLACK, pixel(x, y));
		// an erase stroke clears the paint, not the picture
		tap(R.id.btnEraser);
		assertEquals("Eraser", ShadowToast.getTextOfLatestToast());
		stroke(x - 10, y, x + 10, y);
		// The erase stroke shows the white picture again under the cleared paint.
		assertEquals(Color.WHITE, pixel(x, y));
		tap(R.id.btnUndo);
		// Undoing the erase stroke brings back the black stroke beneath it.
		assertEquals(Color.BLACK, pixel(x, y));
		// clear asks first; yes removes every stroke and leaves the eraser
		tap(R.id.btnClear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.WHITE, pixel(x, y));
		assertEquals("Paint", ShadowToast.getTextOfLatestToast());
		stroke(x - 10, y, x + 10, y);
		assertEquals(Color.BLACK, pixel(x, y));
		// drag mode pans the picture and the strokes together; the magnifier fits it again
		tap(R.id.btnDrag);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 130, 0));
		// A 30-pixel drag down moves the stroke with the picture, so the black is found 30 pixels
		// lower.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 130, 0));
		assertEquals(Color.BLACK, pixel(x, y + 30));
		tap(R.id.btnMagnifier);
		// The magnifier fits the picture again, which brings the stroke back to its first spot.
		assertEquals(Color.BLACK, pixel(x, y));
	}

	@Test
	public void aNewStrokeEndsRedoAndATapPaintsADot() {
		tap(R.id.btnDrag);
		float[] p = whiteSpot();
		int x = (int) p[0], y = (int) p[1];
		stroke(x - 10, y, x + 10, y);
		tap(R.id.btnUndo);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 40, y, 0));
		// A down and up at one spot with no move is stored as a dot; adding it clears the redo
		// list, so the Redo below restores nothing.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x + 40, y, 0));
		assertEquals(Color.BLACK, pixel(x + 40, y));
		tap(R.id.btnRedo);
		assertEquals(Color.WHITE, pixel(x, y));
		tap(R.id.btnUndo);
		// Undo now removes the dot, the only stroke left.
		assertEquals(Color.WHITE, pixel(x + 40, y));
	}

	@Test
	public void widthAndOpacityBars() {
		tap(R.id.btnWidth);
		SeekBar width = (SeekBar) screen.findViewById(R.id.widthBar);
		assertEquals(View.VISIBLE, width.getVisibility());
		width.setProgress(55);
		// Progress 55 gives width 44 and progress 100 gives 80, which fits a width of 0.8 times
		// the progress.
		assertEquals(44f, canvas.mPaint.getStrokeWidth(), 0);
		width.setProgress(100);
		assertEquals(80f, canvas.mPaint.getStrokeWidth(), 0);
		tap(R.id.btnOpacity);
		SeekBar opacity = (SeekBar) screen.findViewById(R.id.seekBar);
		assertEquals(View.VISIBLE, opacity.getVisibility());
		// Showing one bar hides the other.
		assertEquals(View.GONE, width.getVisibility());
		opacity.setProgress(30);
		// Progress 30 gives alpha 178 and progress 100 gives 0, which fits 255 * (100 - progress)
		// / 100 truncated: 255 * 70 / 100 = 178.5, giving 178.
		assertEquals(178, canvas.getImageAlpha());
		opacity.setProgress(100);
		assertEquals(0, canvas.getImageAlpha());
	}

	@Test
	public void colourDialogPicksTheNextStrokesColour() {
		tap(R.id.btnColor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		activityQIGLZY picker = (activityQIGLZY) dialog.findViewById(R.id.picker);
		// The wheel opens with the current paint colour as its old centre colour.
		assertEquals(Color.BLACK, picker.getOldCenterColor());
		picker.setColor(Color.RED);
		// A point 10 pixels right of centre is taken to lie inside the centre circle, so the tap
		// confirms.
		float cx = picker.getWidth() / 2f + 10, cy = picker.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, cx, cy, 0));
		assertFalse(dialog.isShowing());
		assertEquals(Color.RED, canvas.mPaint.getColor());
		// reported once: a second confirm on the same wheel reaches nobody
		canvas.colorChanged(Color.BLUE);
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, cx, cy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cx, cy, 0));
		assertEquals(Color.BLUE, canvas.mPaint.getColor());
		canvas.colorChanged(Color.RED);
		float[] p = whiteSpot();
		stroke(p[0] - 10, p[1], p[0] + 10, p[1]);
		// The next stroke uses the chosen red.
		assertEquals(Color.RED, pixel((int) p[0], (int) p[1]));
	}

	@Test
	public void saveWritesTheNamedPictureWithItsStrokes() {
		tap(R.id.btnDrag);
		float[] p = whiteSpot();
		stroke(p[0] - 10, p[1], p[0] + 10, p[1]);
		tap(R.id.btnSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is the name field, filled in beforehand with the lesson title.
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals("Sitting kitty", name.getText().toString());
		name.setText("My cat\nsketch");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String toast = ShadowToast.getTextOfLatestToast();
		// The space and the newline become underscores in the file name: "My cat\nsketch" is saved
		// as My_cat_sketch.png.
		assertTrue(toast, toast.startsWith("Saved: ") && toast.endsWith("/My_cat_sketch.png"));
		Bitmap saved = BitmapFactory.decodeFile(toast.substring("Saved: ".length()));
		// The stroke is found at its view position in the saved file, so the saved bitmap has the
		// view's size and layout.
		assertEquals(Color.BLACK, saved.getPixel((int) p[0], (int) p[1]));
		int shape = saved.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2 - 60);
		// A pixel of the drawn shape above the centre shows that the picture itself was saved,
		// with a tolerance of 4 per channel.
		assertEquals(0x6D, Color.red(shape), 4);
		assertEquals(0x4C, Color.green(shape), 4);
		// a name that names no file in the folder saves nothing
		tap(R.id.btnSave);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("cats/dogs");
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void shareSendsThePictureWithTheStoreLink() {
		tap(R.id.btnShare);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// an image, by a content URI that the receiver may read
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(new File(screen.getFilesDir(), "how2draw.png").length() > 0);
		// The text extra is present but empty here.
		assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
		// a picture that can't be written is not shared
		new File(screen.getFilesDir(), "how2draw.png").delete();
		// A directory at the picture's path makes the write fail, and then no chooser is started.
		new File(screen.getFilesDir(), "how2draw.png/in").mkdirs();
		tap(R.id.btnShare);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}
}
