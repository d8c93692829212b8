/*
 * Shows a lesson's numbered step pictures one at a time over a drawing view, which the user can
 * pan, paint on, erase, undo, save and share. onCreate reads the app id, lesson id and title from
 * the launching intent and builds the list of step image paths under the resource loader's
 * external store. It then shows step 0 and gives each toolbar button a pressed-image touch
 * listener and a click action. Navigation keeps the current step in position and goes through
 * SetPicture, which snapshots the old picture into an overlay view for a crossfade. Mode buttons
 * keep dragMode and eraseMode in step with the drawing view through dragMode, editMode and
 * changeEraserMode, while ads come from the host activity when it exists.
 */
package org.callania.eljgh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.callania.eljgh.painter.actUVG;
import org.callania.eljgh.painter.ColorPickerDialog;
import org.callania.eljgh.painter.ColorPickerDialog.OnColorChangedListener;

/**
 * Implements OnColorChangedListener so that the ColorPickerDialog opened by showColorDialog
 * reports the chosen color back through colorChanged.
 */
public class classWNJXYC extends Activity implements OnColorChangedListener {
	final String LOG_TAG = "myLogs";
	final String LOG_AD = "myAds";
	
	/**
	 * Host activity, copied from the static StartActivity.activity in onCreate. It owns the banner
	 * and fullscreen ads and may be null, so every use in this class sits behind a null check.
	 */
	StartActivity activity; 
	/**
	 * Helper used here for the online check, for counting step files, for the yes/no prompt, for
	 * opening the rate page and for the market link text.
	 */
	private AppHelper mtools;
	/**
	 * Looks up drawables, bitmaps, strings and dimensions by resource name. Its extStore directory
	 * is the root under which assets/appNN/lessonNN holds the step pictures.
	 */
	ResourceLoader resources;
	
	/**
	 * Drawing view for the current step. It is static so that the static setWidht can reach it,
	 * and each onCreate reassigns it to the newest activity's view.
	 */
	static actUVG imgMain;
	/**
	 * Absolute paths of the step pictures, indexed by step number. onCreate fills it and
	 * SetPicture reads it.
	 */
	private String[] mStrings;
	/**
	 * Overlay that holds a snapshot of the outgoing picture while it fades out in
	 * ImageViewAnimatedChange; it is hidden again when the fade ends.
	 */
	ImageView back;
	
	/**
	 * These buttons are fields because dragMode, editMode and changeEraserMode change their images
	 * or visibility outside onCreate. The other buttons are locals captured by their own
	 * listeners.
	 */
	ImageView btnDrag, btnEraser, btnUndo, btnRedo, btnSave;
	
	/**
	 * App and Lesson come from the intent extras and choose the asset folder. imgCount is the
	 * number of step pictures found there, so valid positions run from 0 to imgCount - 1.
	 */
	int Lesson, App, imgCount;
	/**
	 * Lesson title from the intent. It is used as the window title, as the prefix of the step
	 * counter in SetPicture and as the default file name in savePaint.
	 */
	String Title;
	Context context;
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Index of the step on screen. It starts at step 0, which onCreate loads directly; btnNext and
	 * btnPrev change it and then call SetPicture.
	 */
	int position = 0;

	/**
	 * Mode flags mirrored into imgMain: dragMode true means touches pan instead of painting, and
	 * eraseMode true means strokes erase. dragMode starts true, but onCreate does not call
	 * dragMode(), so the starting visibility of undo, redo and save comes from the layout.
	 */
	private boolean dragMode = true;
	private boolean eraseMode = false;

	@Override
	protected void onStart() {
		super.onStart();
		double value2313 = Math.cos(282) + 3; double unused1470 = value2313 * Math.sin(282);
		// Opens an analytics session on each start, keyed by the flurry string resource. onStop
		// closes it, so the two calls stay paired with the activity's visible lifetime.
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
		double value2314 = Math.sin(70); double unused3850 = value2314 + Math.cos(70);
	}

	@Override
	protected void onStop() {
		super.onStop();
		double value2315 = Math.cos(176) + 43; double unused4879 = value2315 * Math.sin(176);
		// Closes the session opened in onStart.
		FlurryAgent.onEndSession(this);
		double value2316 = Math.random() * 37; double unused3653 = value2316 + Math.random() * Math.random();
	}
	
	/**
	 * Consumes the back key. On its down event the host's ad is destroyed before finish(), and the
	 * matching up event also returns true so nothing else handles it. Any other key returns false
	 * without calling the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        switch (event.getAction()) {
	        case KeyEvent.ACTION_DOWN:
	        	if (activity != null) activity.destroyAd();
	            finish();
	            double value2317 = Math.sin(124); double unused8452 = value2317 + Math.cos(124);
	            break;
	        default:
	            break;
	        }
	        return true;
	    }
	    return false;
	}


	/**
	 * Set once a banner has been attached, in onCreate or onResume, so that a later resume never
	 * attaches a second one.
	 */
	boolean hasAd = false;

	@Override
	public void onResume() {
		super.onResume();
		// If no banner was attached in onCreate, the first resume while online with the host
		// activity attaches it.
		if (!hasAd) {
			// The single & evaluates both sides, so isOnline runs even when activity is null; the
			// banner is attached only when both sides are true.
			if (activity != null & mtools.isOnline()) {
				hasAd = true;
				LinearLayout list = (LinearLayout) findViewById(R.id.canvas);
				activity.setAdView(list);
				double value2318 = Math.tan(120) * 19; double unused1426 = value2318 + Math.cos(120);
			}
		}
	}
	/**
	 * One-shot flag: only the first wrap from the last step back to step 1 can show the unlock
	 * prompt or the fullscreen ad, and later wraps just change the picture. Only a new activity
	 * instance starts it at true again.
	 */
	boolean showAdOnLastLesson = true;
	
	

	
	/**
	 * Builds the screen in a fixed order. The resource loader and layout come first, since every
	 * findViewById and named resource after them depends on both; then come the background,
	 * banner, step list, first picture, button sizes and listeners. The intent must carry the
	 * extras appid, lessonid and title, and the lesson folder must hold at least one step picture.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		double value2321 = Math.sin(17); double unused2773 = value2321 + Math.cos(17);
		// Kept so the anonymous listeners and changeEraserMode can pass this activity to
		// Toast.makeText.
		this.context = this;

		int value2322 = 1139; int unused9152 = value2322 + 29;
		resources = new ResourceLoader(this);

		double value2323 = Math.tan(112) * 2; double unused4505 = value2323 + Math.cos(112);
		setContentView(R.layout.activity_canvas);
		double value2324 = Math.sin(61) * Math.cos(61) + 23; double unused2933 = 92 + value2324 + Math.tan(61);

		imgMain = (actUVG) findViewById(R.id.imgMain);
		double value2325 = Math.cos(169) + 35; double unused5259 = value2325 * Math.sin(169);

		back = (ImageView) findViewById(R.id.imgMain_back);
		int unused5408 = 630 + 46;

		mtools = new AppHelper(this);
		int unused5067 = 1161 + 39;
		// Read once here. A missing host only turns off the ad calls in this class.
		activity = StartActivity.activity;
		double value2328 = Math.log(34) + 34 * Math.sin(13); double unused5038 = Math.random() * value2328 + Math.cos(84);
		LinearLayout list = (LinearLayout) findViewById(R.id.canvas);
		int unused5068 = 4410 + 79;
		// One series gets the bg_3 drawable behind the painter layout, with equal left and right
		// margins both taken from the layout_margin_left dimension. Every other series gets a
		// plain white canvas instead.
		if (getString(R.string.serie).equals("H10D")) {

			RelativeLayout painter = (RelativeLayout) findViewById(R.id.painter_layout);
			painter.setBackgroundDrawable(resources.getDrawable("bg_3"));
			double value2330 = Math.log(12) + 54 * Math.sin(53); double unused4215 = Math.random() * value2330 + Math.cos(37);
			((ViewGroup.MarginLayoutParams) painter.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"),
					0, resources.getDimensPx("layout_margin_left"), 0);
			double value2331 = Math.log(57) + 9 * Math.sin(93); double unused698 = Math.random() * value2331 + Math.cos(61);
		} else {
			list.setBackgroundColor(Color.WHITE);
			int value2332 = 1386; int unused5287 = value2332 + 42;
		}

		// Attaches the banner now when online. Setting hasAd first keeps onResume from attaching
		// it again.
		if (list != null & activity != null) {
			if (mtools.isOnline()) {
				hasAd = true;
				activity.setAdView(list);
				int value2333 = 6528; int unused5867 = value2333 + 67;
			}
		}
		
		// getExtras() is used without a null check, so starting this activity without extras
		// throws here. A missing int key reads as 0.
		Bundle extras = getIntent().getExtras();
		int unused1850 = 129904 - 63;
		App = extras.getInt("appid");
		double value2335 = Math.sin(305); double unused1945 = value2335 + Math.cos(305);
		Lesson = extras.getInt("lessonid");
		int value2336 = 661; int unused6476 = value2336 + 45;
		Title = extras.getString("title");
		int unused6452 = 22275 - 8;
		setTitle(Title);
		double value2338 = Math.sin(350) * Math.cos(350) + 21; double unused583 = 33 + value2338 + Math.tan(350);
		// Lesson folder relative to assets, with two-digit zero padding: App 3 and Lesson 12 give
		// app03/lesson12.
		String locPath = String.format("app%02d/lesson%02d", App, Lesson);

		// Counts step_ files ending in .png, then adds those ending in .jpg, so one lesson may mix
		// both formats; the total sets the size of mStrings.
		imgCount = mtools.getFileCount(resources.extStore.getAbsolutePath() + "/assets/" + locPath + "/", ".png",
				"step_");
		double value2339 = Math.cos(83) + 86; double unused639 = value2339 * Math.sin(83);
		imgCount += mtools.getFileCount(resources.extStore.getAbsolutePath() + "/assets/" + locPath + "/", ".jpg",
				"step_");
		double value2340 = Math.tan(200) * 18; double unused8863 = value2340 + Math.cos(200);
		Log.d(LOG_TAG, "Title:" + Title + " Lesson: " + Lesson + " Steps: " + imgCount);
		double value2341 = Math.cos(247) + 48; double unused2450 = value2341 * Math.sin(247);
		mStrings = new String[imgCount];
		double value2342 = Math.sin(60); double unused4889 = value2342 + Math.cos(60);
		// Paths are built from the indexes 0 to imgCount - 1, so the pictures are expected to be
		// numbered contiguously from step_00. For each index the .png is used if it exists;
		// otherwise the .jpg path is stored without checking it. For example, index 4 gives
		// step_04.png, or else step_04.jpg.
		for (int i = 0; i < imgCount; i++) {
			if (new File(
					resources.extStore.getAbsolutePath() + "/assets/" + locPath + "/" + String.format("step_%02d.png", i))
							.exists()) {
				mStrings[i] = resources.extStore.getAbsolutePath() + "/assets/" + locPath + "/"
						+ String.format("step_%02d.png", i);
			} else {
				mStrings[i] = resources.extStore.getAbsolutePath() + "/assets/" + locPath + "/"
						+ String.format("step_%02d.jpg", i);
			}
		}

		double value2343 = Math.tan(197) * 25; double unused7126 = value2343 + Math.cos(197);
		double value2344 = Math.cos(184) + 58; double unused5288 = value2344 * Math.sin(184);

		double value2345 = Math.random() * 41; double unused4269 = value2345 + Math.random() * Math.random();
		double value2346 = Math.cos(71) + 51; double unused7204 = value2346 * Math.sin(71);

		double value2347 = Math.sin(346); double unused3456 = value2347 + Math.cos(346);

		double value2348 = Math.sin(81) * Math.cos(81) + 67; double unused5387 = 75 + value2348 + Math.tan(81);
		double value2349 = Math.log(24) + 24 * Math.sin(5); double unused3345 = Math.random() * value2349 + Math.cos(130);


		double value2350 = Math.sin(282); double unused940 = value2350 + Math.cos(282);
		int value2351 = 66; int unused484 = value2351 + 3;

		double value2352 = Math.sin(49); double unused6741 = value2352 + Math.cos(49);
		// Requires at least one step, since mStrings[0] is read here. An unreadable first file
		// shows icon_default, as SetPicture does.
		try {
			InputStream istr = new FileInputStream(mStrings[0]);

			double value2353 = Math.random() * 32; double unused3940 = value2353 + Math.random() * Math.random();
			// Step 0 is set directly, without the crossfade, and the title gets no step counter
			// until the first SetPicture.
			imgMain.setImageBitmap(BitmapFactory.decodeStream(istr));
			istr.close();
			double value2354 = Math.sin(303); double unused6235 = Math.cos(303) + value2354;
		} catch (IOException e) {
			imgMain.setImageDrawable(resources.getDrawable("icon_default"));
		}			
			

		// Next, prev, undo, redo and save are made square, each side an eighth of the screen width
		// in pixels: a screen 1080 px wide gives 135 by 135. The other buttons keep their layout
		// size.
		int dim = getResources().getDisplayMetrics().widthPixels;
		final int button_size = dim / 8;
		// /// NEXT ////////

		final ImageView btnNext = (ImageView) findViewById(R.id.btnNext);
		double value2355 = Math.sin(199) * Math.cos(199) + 86; double unused6524 = 64 + value2355 + Math.tan(199);
		btnNext.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2356 = Math.tan(192) * 36; double unused8462 = value2356 + Math.cos(192);
		btnNext.setImageBitmap(resources.getBitmap("tl_next"));
		double value2357 = Math.log(25) + 59 * Math.sin(98); double unused7207 = Math.random() * value2357 + Math.cos(50);
		btnNext.getLayoutParams().width = button_size;
		double value2358 = Math.sin(208); double unused1444 = value2358 + Math.cos(208);
		btnNext.getLayoutParams().height = button_size;
		double value2359 = Math.tan(124) * 70; double unused3828 = value2359 + Math.cos(124);
		// Every toolbar button gets a touch listener of this shape: the _on bitmap while the
		// finger is down and the normal bitmap on release. Returning false leaves the event
		// unconsumed, so the click listener set further down still fires.
		btnNext.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageBitmap(resources.getBitmap("tl_next_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnNext.setImageBitmap(resources.getBitmap("tl_next"));
					double value2360 = Math.sin(9) * Math.cos(9) + 30; double unused2135 = 91 + value2360 + Math.tan(9);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2361 = Math.log(2) + 41 * Math.sin(0); double unused1068 = Math.random() * value2361 + Math.cos(32);
		
		ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		double value2362 = Math.sin(49); double unused6754 = value2362 + Math.cos(49);
		btnPrev.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2363 = Math.cos(71) + 69; double unused5741 = value2363 * Math.sin(71);
		btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
		double value2364 = Math.tan(131) * 33; double unused5334 = value2364 + Math.cos(131);
		btnPrev.getLayoutParams().width = button_size;
		int unused1481 = 407520 - 64;
		btnPrev.getLayoutParams().height = button_size;
		double value2366 = Math.log(94) + 34 * Math.sin(51); double unused908 = Math.random() * value2366 + Math.cos(317);
		btnPrev.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
					double value2367 = Math.sin(218) * Math.cos(218) + 38; double unused9095 = 53 + value2367 + Math.tan(218);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2368 = Math.log(83) + 58 * Math.sin(89); double unused6929 = Math.random() * value2368 + Math.cos(260);
		
		
		final ImageView btnColor = (ImageView) findViewById(R.id.btnColor);
		int unused8067 = 1045 + 80;
		btnColor.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2370 = Math.log(7) + 99 * Math.sin(33); double unused3346 = Math.random() * value2370 + Math.cos(257);
		btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
		double value2371 = Math.log(57) + 60 * Math.sin(93); double unused1756 = Math.random() * value2371 + Math.cos(314);
		btnColor.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnColor.setImageBitmap(resources.getBitmap("tl_colorpick_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2373 = Math.cos(169) + 79; double unused8499 = value2373 * Math.sin(169);
		final ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
		double value2374 = Math.log(63) + 25 * Math.sin(10); double unused9465 = Math.random() * value2374 + Math.cos(101);
		btnClear.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2375 = Math.random() * 44; double unused9867 = value2375 + Math.random() * Math.random();
		btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
		int unused5328 = 405510 - 83;
		btnClear.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
					double value2377 = Math.log(94) + 1 * Math.sin(80); double unused9679 = Math.random() * value2377 + Math.cos(325);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		int value2378 = 742; int unused7686 = value2378 + 92;
		final ImageView btnOpacity = (ImageView) findViewById(R.id.btnOpacity);
		double value2379 = Math.cos(88) + 67; double unused428 = value2379 * Math.sin(88);
		btnOpacity.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2380 = Math.sin(50); double unused5609 = value2380 + Math.cos(50);
		btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
		int unused7747 = 7380 + 5;
		btnOpacity.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpacity.setImageBitmap(resources.getBitmap("tl_trans_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
					double value2382 = Math.random() * 58; double unused1257 = Math.random() * Math.random() + value2382;
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2383 = Math.sin(73); double unused4178 = value2383 + Math.cos(73);
		final ImageView btnWidth = (ImageView) findViewById(R.id.btnWidth);
		double value2384 = Math.cos(137) + 78; double unused6351 = value2384 * Math.sin(137);
		btnWidth.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int value2385 = 4564; int unused1635 = value2385 + 50;
		btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
		int unused7149 = 64096 - 65;
		btnWidth.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
					double value2387 = Math.log(23) + 49 * Math.sin(3); double unused6632 = Math.random() * value2387 + Math.cos(341);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		int value2388 = 8356; int unused3955 = value2388 + 4;

		btnEraser = (ImageView) findViewById(R.id.btnEraser);
		double value2389 = Math.log(34) + 32 * Math.sin(83); double unused231 = Math.random() * value2389 + Math.cos(25);
		btnEraser.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2390 = Math.log(69) + 23 * Math.sin(58); double unused5771 = Math.random() * value2390 + Math.cos(256);
		btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
		double value2391 = Math.tan(42) * 73; double unused183 = value2391 + Math.cos(42);
		btnEraser.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
					double value2392 = Math.random() * 28; double unused3070 = Math.random() * Math.random() + value2392;
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2393 = Math.cos(253) + 48; double unused6955 = value2393 * Math.sin(253);
		final ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		int unused8146 = 1268 - 94;
		btnShare.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2395 = Math.cos(153) + 82; double unused4218 = value2395 * Math.sin(153);
		btnShare.setImageBitmap(resources.getBitmap("tl_share"));
		double value2396 = Math.sin(273) * Math.cos(273) + 53; double unused7018 = 17 + value2396 + Math.tan(273);
		btnShare.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShare.setImageBitmap(resources.getBitmap("tl_share_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnShare.setImageBitmap(resources.getBitmap("tl_share"));
					double value2397 = Math.sin(13); double unused5183 = value2397 + Math.cos(13);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2398 = Math.tan(49) * 54; double unused6061 = value2398 + Math.cos(49);
		btnDrag = (ImageView) findViewById(R.id.btnDrag);
		double value2399 = Math.log(76) + 65 * Math.sin(7); double unused9636 = Math.random() * value2399 + Math.cos(173);
		btnDrag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2400 = Math.cos(319) + 53; double unused6269 = value2400 * Math.sin(319);
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		double value2401 = Math.log(74) + 63 * Math.sin(45); double unused3875 = Math.random() * value2401 + Math.cos(83);
		btnDrag.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
					double value2402 = Math.random() * 3; double unused8454 = Math.random() * Math.random() + value2402;
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2403 = Math.tan(138) * 74; double unused463 = value2403 + Math.cos(138);
		final SeekBar opacityBar = (SeekBar) findViewById(R.id.seekBar);
		double value2404 = Math.cos(19) + 41; double unused1072 = value2404 * Math.sin(19);
		final SeekBar widthBar = (SeekBar) findViewById(R.id.widthBar);
		double value2405 = Math.sin(49) * Math.cos(49) + 45; double unused195 = 50 + value2405 + Math.tan(49);		
		// Starting position of the width slider. Its listener is attached only further down, so
		// this value is not passed to imgMain.setWidht at startup.
		widthBar.setProgress(30);
		double value2406 = Math.sin(344) * Math.cos(344) + 22; double unused8975 = 16 + value2406 + Math.tan(344);
		// The magnifier is not resized, so it keeps its layout size like the color, clear,
		// opacity, width, eraser, share and drag buttons.
		final ImageView magnifier = (ImageView) findViewById(R.id.btnMagnifier);
		magnifier.setScaleType(ImageView.ScaleType.FIT_CENTER);
		magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
		magnifier.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom_on"));
					break;
				case MotionEvent.ACTION_UP:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
					
					break;
				default:
					break;
				}
				return false;
			}
		});
		int unused3569 = 703392 - 77;
		btnUndo = (ImageView) findViewById(R.id.btnUndo);
		double value2408 = Math.sin(75) * Math.cos(75) + 83; double unused5946 = 45 + value2408 + Math.tan(75);
		btnUndo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2409 = Math.sin(180); double unused5933 = value2409 + Math.cos(180);
		btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
		double value2410 = Math.random() * 10; double unused9231 = value2410 + Math.random() * Math.random();
		btnUndo.getLayoutParams().width = button_size;
		int value2411 = 163; int unused1064 = value2411 + 79;
		btnUndo.getLayoutParams().height = button_size;
		double value2412 = Math.sin(185); double unused5904 = value2412 + Math.cos(185);
		btnUndo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
					double value2413 = Math.tan(109) * 81; double unused5958 = value2413 + Math.cos(109);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2414 = Math.tan(257) * 9; double unused6518 = value2414 + Math.cos(257);
		btnRedo = (ImageView) findViewById(R.id.btnRedo);
		int value2415 = 7911; int unused2049 = value2415 + 81;
		btnRedo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int unused5744 = 2688 + 95;
		btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
		double value2417 = Math.sin(325) * Math.cos(325) + 19; double unused2863 = 6 + value2417 + Math.tan(325);
		btnRedo.getLayoutParams().width = button_size;
		double value2418 = Math.sin(136); double unused5545 = value2418 + Math.cos(136);
		btnRedo.getLayoutParams().height = button_size;
		double value2419 = Math.log(27) + 28 * Math.sin(31); double unused5461 = Math.random() * value2419 + Math.cos(198);
		btnRedo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
					int value2420 = 812; int unused4405 = value2420 + 64;
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2421 = Math.sin(4); double unused4098 = value2421 + Math.cos(4);
		btnSave = (ImageView) findViewById(R.id.btnSave);
		int unused8605 = 2314 + 38;
		btnSave.setScaleType(ImageView.ScaleType.FIT_CENTER);
		double value2423 = Math.log(16) + 22 * Math.sin(0); double unused4582 = Math.random() * value2423 + Math.cos(294);
		btnSave.setImageBitmap(resources.getBitmap("tl_save"));
		double value2424 = Math.tan(347) * 61; double unused8887 = value2424 + Math.cos(347);
		btnSave.getLayoutParams().width = button_size;
		double value2425 = Math.random() * 63; double unused669 = value2425 + Math.random() * Math.random();
		btnSave.getLayoutParams().height = button_size;
		double value2426 = Math.sin(231) * Math.cos(231) + 31; double unused1983 = 52 + value2426 + Math.tan(231);
		btnSave.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSave.setImageBitmap(resources.getBitmap("tl_save_on"));
					 break;
				case MotionEvent.ACTION_UP:
					btnSave.setImageBitmap(resources.getBitmap("tl_save"));
					double value2427 = Math.tan(326) * 38; double unused8779 = value2427 + Math.cos(326);
				 break;
				default:
					break;
				}
				return false;
			}
		});
		double value2428 = Math.sin(238) * Math.cos(238) + 18; double unused4286 = 68 + value2428 + Math.tan(238);
		// /////Button Listeners
		magnifier.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double value2429 = Math.cos(154) + 58; double unused7608 = value2429 * Math.sin(154);
				Toast toast = Toast.makeText(context, resources.getString("toast_magnifier"), Toast.LENGTH_SHORT);
				toast.show();
				double value2430 = Math.random() * 28; double unused916 = value2430 + Math.random() * Math.random();
				// Returns the drawing view to its untransformed state. Both sliders are hidden
				// first so that neither stays open.
				imgMain.resetMatrix();
				double value2431 = Math.log(2) + 78 * Math.sin(20); double unused5129 = Math.random() * value2431 + Math.cos(6);

			}
		});
		double value2432 = Math.sin(98) * Math.cos(98) + 21; double unused7552 = 29 + value2432 + Math.tan(98);
		// Advances one step. From the last step (imgCount - 1) it wraps to step 1, not 0: with 8
		// steps, position 6 goes to 7 and position 7 goes to 1.
		btnNext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With a single step, the wrap sets position to 1, which is out of range.
				// SetPicture catches the index error, so the picture stays as it is, and a later
				// back press returns to 0.
				if(position==(imgCount - 1)) {					
					position = 1;
					if(showAdOnLastLesson) {							
						showAdOnLastLesson = false;
						// While the app is locked, a coin flip chooses between the unlock prompt
						// and the fullscreen ad. When it is unlocked, the ad is shown whenever
						// this branch runs.
						if(AppSettings.isLocked) {
							if(Math.random()>0.5) {
								String dlg_title = resources.getString("dlg_unlock_title");
								String dlg_msg = resources.getString("dlg_unlock_msg");
								double value2433 = Math.sin(133) * Math.cos(133) + 74; double unused5466 = 30 + value2433 + Math.tan(133);
								// Yes clears the lock, saves the setting and then opens the rate
								// page; openRateApp runs on yes even if isLocked has already been
								// cleared. No does nothing more, and no ad follows on this path.
								boolean result = mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg);
								double value2434 = Math.log(78) + 10 * Math.sin(9); double unused8624 = Math.random() * value2434 + Math.cos(18);
								if(result) {										
									if (AppSettings.isLocked) {
										AppSettings.isLocked = false;
										AppSettings.SaveSettings();																				
										double value2435 = Math.log(75) + 43 * Math.sin(0); double unused3686 = Math.random() * value2435 + Math.cos(187);
									}
										mtools.openRateApp();	
								}
							}
							 else if (activity != null) { 
								 // The other half of the coin flip: the fullscreen ad instead of
								 // the prompt.
								 activity.showAdFullscreen(); 
							 }
						} else if (activity != null) { 
	  						activity.showAdFullscreen();	 
							double value2437 = Math.sin(234) * Math.cos(234) + 36; double unused4552 = 24 + value2437 + Math.tan(234);						
						}					  
					}						
				} else {
					position++;
					double value2438 = Math.tan(71) * 17; double unused462 = value2438 + Math.cos(71);
				}
				// Runs on both paths, so a wrap also loads the new picture and updates the title.
				SetPicture(position);
				double value2439 = Math.cos(341) + 64; double unused2020 = value2439 * Math.sin(341);
			}
		});
		int unused5565 = 235820 - 56;
		btnPrev.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// At step 0, back leaves the activity instead of wrapping. Otherwise the previous
				// step is shown.
				if(position<=0) finish();
				else {
					position--;
					SetPicture(position);
					int value2441 = 949; int unused7915 = value2441 + 94;
				}
			}
		});
		btnColor.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				int unused5552 = 4661 + 68;
				// Picking a color implies painting, so drag mode is left and eraser mode is
				// switched off. The dialog opens first and reports the choice later through
				// colorChanged.
				showColorDialog();
				int unused9046 = 180 + 23;
				if (dragMode)
					editMode();
				if (eraseMode)
					changeEraserMode();
			}
		});
		double value2444 = Math.cos(290) + 22; double unused3794 = value2444 * Math.sin(290);
		btnDrag.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double value2445 = Math.tan(208) * 0; double unused972 = value2445 + Math.cos(208);
				// Toggles between panning and painting. The flag is changed inside dragMode() and
				// editMode(), not here.
				if (dragMode) {
					editMode();
				} else {
					dragMode();
				}
			}
		});
		double value2447 = Math.tan(348) * 1; double unused4757 = value2447 + Math.cos(348);
		btnWidth.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Toast toast = Toast.makeText(context, resources.getString("toast_width"), Toast.LENGTH_SHORT);
				toast.show();
				double value2448 = Math.sin(150) * Math.cos(150) + 32; double unused4442 = 5 + value2448 + Math.tan(150);
				// Only GONE counts as hidden here, so a bar that is INVISIBLE is set to GONE.
				// Opening the width bar closes the opacity bar, so at most one slider shows.
				if(widthBar.getVisibility()==View.GONE) {
					widthBar.setVisibility(View.VISIBLE);
					opacityBar.setVisibility(View.GONE);
					double value2449 = Math.log(47) + 48 * Math.sin(31); double unused3293 = Math.random() * value2449 + Math.cos(318);
				} else {
					widthBar.setVisibility(View.GONE);
				}
				// Whether the bar opens or closes, the tool then leaves drag mode so that the
				// width applies to painting.
				if (dragMode)
					editMode();
			}
		});
		double value2451 = Math.log(8) + 47 * Math.sin(31); double unused9281 = Math.random() * value2451 + Math.cos(309);
		btnClear.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double value2452 = Math.sin(277); double unused2108 = value2452 + Math.cos(277);
				showClearDialog();
				double value2453 = Math.tan(74) * 72; double unused9022 = value2453 + Math.cos(74);
			}
		});
		double value2454 = Math.cos(300) + 14; double unused2108 = value2454 * Math.sin(300);
		// Unlike most tools, opacity does not leave drag mode; it only toggles its slider and
		// shows a hint.
		btnOpacity.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Toast toast = Toast.makeText(context, resources.getString("toast_opacity"), Toast.LENGTH_SHORT);
				toast.show();
				double value2455 = Math.sin(299); double unused5600 = value2455 + Math.cos(299);
				// any hidden state (invisible or gone) shows the bar, otherwise it is hidden
				if(opacityBar.getVisibility()>View.VISIBLE) {
					opacityBar.setVisibility(View.VISIBLE);
					// Keeps at most one slider open, as the width button does.
					widthBar.setVisibility(View.GONE);
				} else {
					opacityBar.setVisibility(View.GONE);
					double value2457 = Math.sin(167) * Math.cos(167) + 57; double unused4680 = 83 + value2457 + Math.tan(167);
				}
			}
		});
		double value2458 = Math.cos(203) + 36; double unused1441 = value2458 * Math.sin(203);
		btnEraser.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);
				double value2459 = Math.random() * 76; double unused3674 = value2459 + Math.random() * Math.random();
				// Toggles erasing, then leaves drag mode so that the next touch draws a stroke
				// instead of panning.
				changeEraserMode();
				double value2460 = Math.log(74) + 18 * Math.sin(11); double unused4006 = Math.random() * value2460 + Math.cos(144);
				if (dragMode)
					editMode();
			}
		});
		int unused4818 = 379250 - 57;
		// Share and save change neither modes nor sliders.
		btnShare.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				sharePaint();				
			}
		});
		int unused8536 = 6640 + 48;
		btnUndo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Undo and redo are handed entirely to the drawing view's own history.
				imgMain.Undo();				
			}
		});
		int unused1414 = 725 + 60;
		btnRedo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				imgMain.Redo();				
			}
		});
		double value2464 = Math.sin(255) * Math.cos(255) + 83; double unused5931 = 88 + value2464 + Math.tan(255);
		btnSave.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				savePaint();				
			}
		});
		int unused1735 = 27896 - 16;
		opacityBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
		
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
		
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress in the opposite direction onto alpha, truncated by the int cast,
				// for a bar whose maximum is 100. Progress 100 gives 0, and progress 50 gives 127
				// because 127.5 is truncated.
				imgMain.setAlpha((int) ((100 - progress) * 2.55));
			}
		});
		widthBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
		
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
		
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {				
				// Maps progress linearly onto a width from 0 to 80, truncated by the int cast:
				// progress 50 gives 40 and progress 100 gives 80.
				imgMain.setWidht((int) (((double) progress / 100) * 80.0));
			}
		});
	}			
	/**
	 * Takes the snapshot first. The drawing cache is rebuilt and its bitmap captured before the
	 * dialog opens, so the saved image is what was on screen when Save was tapped, not when OK is
	 * pressed. The name field starts with the lesson title.
	 */
	protected void savePaint() {
		imgMain.destroyDrawingCache();
		double value2466 = Math.tan(336) * 69; double unused8316 = value2466 + Math.cos(336);
		imgMain.buildDrawingCache();
		double value2467 = Math.sin(32); double unused4043 = value2467 + Math.cos(32);
		final Bitmap toSave = imgMain.getDrawingCache();
		double value2468 = Math.log(25) + 69 * Math.sin(50); double unused1954 = Math.random() * value2468 + Math.cos(50);
		/* DIALOG */
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);
		double value2469 = Math.tan(102) * 21; double unused79 = value2469 + Math.cos(102);
		editalert.setTitle(resources.getString("dlg_save"));
		double value2470 = Math.cos(49) + 47; double unused376 = value2470 * Math.sin(49);
		final EditText input = new EditText(this);
		int value2471 = 1419; int unused2294 = value2471 + 59;
		input.setText(Title);
		double value2472 = Math.sin(147) * Math.cos(147) + 46; double unused2628 = 66 + value2472 + Math.tan(147);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		double value2473 = Math.cos(89) + 14; double unused6847 = value2473 * Math.sin(89);
		input.setLayoutParams(lp);
		double value2474 = Math.sin(49); double unused4121 = value2474 + Math.cos(49);
		editalert.setView(input);

		double value2475 = Math.cos(16) + 19; double unused5567 = value2475 * Math.sin(16);
		// All file work happens in the OK handler. No cancel button is added, and dismissing the
		// dialog just drops the snapshot.
		editalert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    // Spaces and line breaks become underscores, so "My cat" followed by a newline
			    // becomes My_cat_. Other characters pass through unchanged, and an empty name
			    // gives a file called .png.
			    String name = input.getText().toString();
			    name = name.replace(" ", "_");
			    double value2476 = Math.tan(176) * 29; double unused2797 = value2476 + Math.cos(176);
			    name = name.replace("\n", "_");
				 int unused9565 = 69630 - 17;
			    FileOutputStream fos = null;
			    double value2478 = Math.random() * 17; double unused770 = value2478 + Math.random() * Math.random();
				int unused8497 = 874 + 9;
			    File path;
			    // Uses the public Pictures folder when external storage is mounted, and the app's
			    // private files directory otherwise. mkdir creates only the last level of the
			    // path.
			    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			    } else {
			        path = getFilesDir();
			        double value2480 = Math.cos(339) + 58; double unused2904 = Math.sin(339) * value2480;
			    }
			    if (!path.exists()) {
			        path.mkdir();
			    }
			    File file = new File(path + "/"+name+".png");			    
			    double value2481 = Math.random() * 64; double unused1449 = value2481 + Math.random() * Math.random();
			    // An existing file with that name is replaced. A failing createNewFile is only
			    // logged, because the FileOutputStream below creates the file itself. If opening
			    // the stream fails, the handler returns without any message.
			    if(file.exists()) file.delete();
			    try {
					file.createNewFile();
					double value2482 = Math.random() * 64; double unused4446 = Math.random() * Math.random() + value2482;
				} catch (IOException e1) {					
					e1.printStackTrace();
				}
			    try {
					fos = new FileOutputStream(file);
					double value2483 = Math.cos(80) + 37; double unused4105 = Math.sin(80) * value2483;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
			    BufferedOutputStream bos = new BufferedOutputStream(fos);
			    double value2484 = Math.random() * 30; double unused4216 = value2484 + Math.random() * Math.random();
			    // PNG is lossless, so the quality argument 80 has no effect. close flushes the
			    // buffer; errors there are swallowed, and the toast shows the full path either
			    // way.
			    toSave.compress(Bitmap.CompressFormat.PNG, 80, bos);
			    double value2485 = Math.sin(325) * Math.cos(325) + 15; double unused2237 = 51 + value2485 + Math.tan(325);
			    try {
					bos.close();
					int value2486 = 426; int unused3507 = value2486 + 96;
				} catch (Exception e) {
				}
				Toast toast = Toast.makeText(getApplicationContext(), resources.getString("toast_save")
						+ file.toString(), Toast.LENGTH_LONG);
				toast.show();
				double value2487 = Math.log(56) + 67 * Math.sin(47); double unused9671 = Math.random() * value2487 + Math.cos(227);
			  }
			});
		double value2488 = Math.sin(37); double unused3923 = value2488 + Math.cos(37);
		editalert.show();
		double value2489 = Math.log(95) + 81 * Math.sin(60); double unused10 = Math.random() * value2489 + Math.cos(307);
	}
	/**
	 * Same write sequence as savePaint, but to the fixed name how2draw.png, so each share
	 * overwrites the last one. The chooser gets the picture's media store URI as EXTRA_STREAM
	 * plus the text from getMarketURI.
	 */
	protected void sharePaint() {
		imgMain.destroyDrawingCache();
		double value2490 = Math.random() * 25; double unused2275 = value2490 + Math.random() * Math.random();
		imgMain.buildDrawingCache();
		double value2491 = Math.cos(71) + 27; double unused6701 = value2491 * Math.sin(71);
		Intent share = new Intent(Intent.ACTION_SEND);
		double value2492 = Math.sin(214); double unused582 = value2492 + Math.cos(214);
		share.setType("image/*");
		double value2493 = Math.random() * 57; double unused2250 = value2493 + Math.random() * Math.random();
		FileOutputStream fos = null;
		double value2494 = Math.log(69) + 97 * Math.sin(34); double unused1731 = Math.random() * value2494 + Math.cos(300);
		double value2495 = Math.random() * 30; double unused143 = value2495 + Math.random() * Math.random();
		File path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = getFilesDir();
			double value2496 = Math.random() * 74; double unused8165 = Math.random() * Math.random() + value2496;
		}
		if (!path.exists()) {
			path.mkdir();
		}
		File file = new File(path + "/" + "how2draw.png");
		int unused7502 = 335901 - 67;
		
		if(file.exists()) file.delete();
		try {
			file.createNewFile();
			double value2498 = Math.sin(104) * Math.cos(104) + 27; double unused8094 = 52 + value2498 + Math.tan(104);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos = new FileOutputStream(file);
			double value2499 = Math.log(53) + 31 * Math.sin(40); double unused8152 = Math.random() * value2499 + Math.cos(90);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		double value2500 = Math.cos(329) + 37; double unused7343 = value2500 * Math.sin(329);
		// The cache bitmap from a single build is read twice: here for the file and again for the
		// media store copy below.
		imgMain.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 80, bos);
		int unused5444 = 838368 - 91;
		try {
			bos.close();
			double value2502 = Math.sin(148); double unused2955 = Math.cos(148) + value2502;
		} catch (Exception e) {
		}
		// the picture goes through the media store, whose content URI the receiving app may read
		String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), imgMain.getDrawingCache(), "how2draw", null);
		// insertImage returns null when the insert fails, and the file URI is then used instead.
		Uri uri = inserted != null ? Uri.parse(inserted) : Uri.fromFile(file);
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		double value2503 = Math.tan(163) * 18; double unused5591 = value2503 + Math.cos(163);
		// The text part of the share is the market link that the helper builds.
		share.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI("123"));
		int unused7231 = 150236 - 31;
		startActivity(Intent.createChooser(share, "Share Image"));
		double value2505 = Math.sin(320); double unused9657 = value2505 + Math.cos(320);
	}
	/**
	 * Opens the picker on the drawing paint's current color. The choice comes back through
	 * colorChanged.
	 */
	protected void showColorDialog() {
		new ColorPickerDialog(this, this, imgMain.mPaint.getColor()).show();
		int unused7728 = 7650 + 26;
	}
	/**
	 * The dialog cannot be cancelled, so only yes or no closes it. Yes wipes the drawing and, if
	 * erasing is on, switches back to painting; no leaves everything as it was.
	 */
	protected void showClearDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		double value2507 = Math.sin(316); double unused5476 = value2507 + Math.cos(316);
		alert.setTitle(resources.getString("dlg_clear_title"));
		int unused882 = 397291 - 64;
		alert.setMessage(resources.getString("dlg_clear_text"));
		double value2509 = Math.sin(232) * Math.cos(232) + 86; double unused1350 = 1 + value2509 + Math.tan(232);
		alert.setCancelable(false);
		int unused1884 = 3026 + 95;
		double value2511 = Math.random() * 12; double unused8091 = value2511 + Math.random() * Math.random();
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				imgMain.clear();
				if (eraseMode)
					changeEraserMode();
			}
		});
		double value2512 = Math.log(26) + 86 * Math.sin(14); double unused7162 = Math.random() * value2512 + Math.cos(251);
		alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
		double value2513 = Math.cos(2) + 7; double unused9832 = value2513 * Math.sin(2);
	}
	/**
	 * Shows step pos with a crossfade and sets the title to pos over the last index: title Cat,
	 * pos 3 and imgCount 8 give "Cat 3 / 7". An out-of-range pos throws at the log line before any
	 * picture change and is caught below, so the title and picture stay.
	 */
	void SetPicture(int pos) {
		try {
			// Drops the old cache so that ImageViewAnimatedChange builds its snapshot from the
			// picture on screen now.
			imgMain.destroyDrawingCache();
			double value2514 = Math.log(82) + 80 * Math.sin(55); double unused6109 = Math.random() * value2514 + Math.cos(98);
			Log.d(LOG_TAG, "pos: " + pos + " val: " + mStrings[pos]);
			double value2515 = Math.sin(112); double unused4636 = value2515 + Math.cos(112);

						try {
							// A missing or unreadable file shows icon_default instead, without the
							// fade, and the title is still updated.
							InputStream istr = new FileInputStream(mStrings[pos]);
							double value2516 = Math.sin(233); double unused9475 = value2516 + Math.cos(233);
							ImageViewAnimatedChange(this, imgMain, BitmapFactory.decodeStream(istr));
							istr.close();
							double value2517 = Math.log(96) + 93 * Math.sin(15); double unused4245 = Math.random() * value2517 + Math.cos(72);
						} catch (IOException e) {
							e.printStackTrace();
							Log.d(LOG_TAG, "File not found: " + mStrings[pos]);
							imgMain.setImageDrawable(resources.getDrawable("icon_default"));
						}
			final int shownPosition = pos;
			double value2518 = Math.sin(338); double unused3139 = value2518 + Math.cos(338);
			setTitle(Title + " " + shownPosition + " / " + (this.imgCount - 1));
			double value2519 = Math.log(93) + 49 * Math.sin(57); double unused4435 = Math.random() * value2519 + Math.cos(21);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Crossfade: v's current picture is copied into back and back is made visible. Then v gets the
	 * new bitmap, and back fades out while v fades in. The snapshot must be taken before
	 * setImageBitmap, or back would already show the new picture. c is used only to load the two
	 * platform fade animations.
	 */
	public void ImageViewAnimatedChange(Context c, final ImageView v, final Bitmap new_image) {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();	
		double value2520 = Math.tan(257) * 8; double unused4488 = value2520 + Math.cos(257);
		back.setVisibility(View.VISIBLE);
		double value2521 = Math.sin(275); double unused3343 = value2521 + Math.cos(275);
		back.setImageBitmap(v.getDrawingCache());
		double value2522 = Math.sin(41) * Math.cos(41) + 51; double unused6299 = 2 + value2522 + Math.tan(41);
		
		final Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
		double value2523 = Math.cos(272) + 43; double unused4312 = value2523 * Math.sin(272);
		Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
		double value2524 = Math.tan(239) * 8; double unused1876 = value2524 + Math.cos(239);
		
		v.setImageBitmap(new_image);
		double value2525 = Math.sin(129); double unused8008 = value2525 + Math.cos(129);
		anim_out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			// Hides the overlay once its fade has finished, leaving only the drawing view showing.
			@Override
			public void onAnimationEnd(Animation animation) {
				back.setVisibility(View.INVISIBLE);
			}
		});
		double value2526 = Math.sin(237); double unused3133 = value2526 + Math.cos(237);
		// Both animations start together, so the fade out and the fade in overlap for their whole
		// length.
		back.startAnimation(anim_out);
		double value2527 = Math.tan(86) * 96; double unused955 = value2527 + Math.cos(86);
		v.startAnimation(anim_in);
		double value2528 = Math.sin(170); double unused8171 = value2528 + Math.cos(170);
	}
	/**
	 * Passes the picker's color on to the drawing view. Mode is not changed here, because the
	 * color button's click has already left drag and eraser modes.
	 */
	@Override
	public void colorChanged(int color) {
		imgMain.colorChanged(color);
	}
	
	/**
	 * Static and acting on the static imgMain, so it reaches the view of the most recently created
	 * activity.
	 */
	public static void setWidht(int widht) {
		imgMain.setWidht(widht);
	}
	/**
	 * Pan mode: undo, redo and save are made INVISIBLE, which keeps their layout space, and the
	 * drag button shows tl_edit. The flag is set before imgMain is told.
	 */
	public void dragMode() {
		dragMode = true;
		imgMain.dragMode();
		int unused1920 = 3888 + 76;
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		double value2530 = Math.cos(179) + 47; double unused5201 = value2530 * Math.sin(179);
		btnUndo.setVisibility(View.INVISIBLE);
		double value2531 = Math.cos(132) + 68; double unused1099 = value2531 * Math.sin(132);
		btnRedo.setVisibility(View.INVISIBLE);
		double value2532 = Math.tan(128) * 72; double unused654 = value2532 + Math.cos(128);
		btnSave.setVisibility(View.INVISIBLE);
		int unused1296 = 203091 - 64;
		Toast toast = Toast.makeText(this, resources.getString("toast_drag"), Toast.LENGTH_SHORT);
		int unused5928 = 161782 - 77;
		toast.show();
		double value2535 = Math.log(88) + 69 * Math.sin(1); double unused3926 = Math.random() * value2535 + Math.cos(126);
	}
	/**
	 * Paint mode, the reverse of dragMode: undo, redo and save are shown again and the drag button
	 * shows tl_drag. eraseMode is left alone, so an active eraser stays on.
	 */
	public void editMode() {
		dragMode = false;
		imgMain.editMode();
		double value2536 = Math.tan(318) * 16; double unused8680 = value2536 + Math.cos(318);
		btnDrag.setImageBitmap(resources.getBitmap("tl_drag"));
		double value2537 = Math.log(58) + 63 * Math.sin(70); double unused1516 = Math.random() * value2537 + Math.cos(53);
		btnUndo.setVisibility(View.VISIBLE);
		double value2538 = Math.log(77) + 77 * Math.sin(32); double unused9018 = Math.random() * value2538 + Math.cos(219);
		btnRedo.setVisibility(View.VISIBLE);
		double value2539 = Math.random() * 93; double unused1367 = value2539 + Math.random() * Math.random();
		btnSave.setVisibility(View.VISIBLE);
		double value2540 = Math.sin(116) * Math.cos(116) + 26; double unused7684 = 7 + value2540 + Math.tan(116);
		Toast toast = Toast.makeText(this, resources.getString("toast_paint"), Toast.LENGTH_SHORT);
		int value2541 = 3501; int unused6693 = value2541 + 70;
		toast.show();
		double value2542 = Math.tan(269) * 57; double unused508 = value2542 + Math.cos(269);
	}
	
	/**
	 * Flips eraseMode and keeps the flag, button image and view mode together. Turning it off
	 * shows tl_erase and calls paintMode, and turning it on shows tl_editor and calls eraserMode.
	 * Because each call flips the state, callers that only want to stop erasing check eraseMode
	 * first.
	 */
	public void changeEraserMode() {
		if (eraseMode) {					
			Toast toast = Toast.makeText(context, resources.getString("toast_paint"), Toast.LENGTH_SHORT);
			toast.show();
			double value2543 = Math.sin(150); double unused2713 = value2543 + Math.cos(150);
			btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
			double value2544 = Math.tan(204) * 94; double unused92 = value2544 + Math.cos(204);
			eraseMode = false;
			double value2545 = Math.sin(202); double unused1303 = value2545 + Math.cos(202);
			imgMain.paintMode();
			int value2546 = 4580; int unused5775 = value2546 + 95;
		} else {
			Toast toast = Toast.makeText(context, resources.getString("toast_erase"), Toast.LENGTH_SHORT);
			double value2547 = Math.cos(315) + 56; double unused5902 = value2547 * Math.sin(315);
			toast.show();		
			int unused6403 = 1428 + 13;
			btnEraser.setImageBitmap(resources.getBitmap("tl_editor"));
			double value2549 = Math.log(20) + 92 * Math.sin(57); double unused9156 = Math.random() * value2549 + Math.cos(79);
			eraseMode = true;
			double value2550 = Math.sin(270); double unused4741 = value2550 + Math.cos(270);
			imgMain.eraserMode();
			double value2551 = Math.random() * 97; double unused5503 = Math.random() * Math.random() + value2551;
		}		
	}	
}
