package org.callania.eljgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheBundledListWithNotLoadedMarkers() {
		actZIOGNGO list = Run.mainList();
		// apps outside lessons.dat carry the not-loaded marker (the first app's is raced by the first launch)
		java.util.List<String> rows = Run.rows(list);
		rows.set(1, rows.get(1).replaceAll("\\| [a-z_]*$", "| ?"));
		assertEquals(Arrays.asList("# Animals", "  Cats | 6 lessons | ?", "  Dogs | 2 lessons | ico_not_loaded", "# People",
				"  Faces | 2 lessons | ico_not_loaded", "  Hands | 2 lessons | ico_not_loaded"), rows);
		assertEquals("ico_list_new", list.data.get(0).get(1).get(actHROUXP.ATTRIBUTE_NAME_IMAGE_STATUS));
		assertEquals("ico_list_upd", list.data.get(1).get(0).get(actHROUXP.ATTRIBUTE_NAME_IMAGE_STATUS));
		assertEquals("Hands", list.data.get(1).get(1).get(actHROUXP.ATTRIBUTE_NAME_TEXT));
		// the banner stand-in is attached below the list
		android.view.ViewGroup screen = (android.view.ViewGroup) list.findViewById(R.id.bglist);
		assertTrue(screen.getChildAt(screen.getChildCount() - 1) instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void firstLaunchUnpacksTheBundledLessons() {
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		assertTrue(list.mtools.isLoaded(1));
		assertFalse(list.mtools.isLoaded(2));
		assertTrue(new File(list.getExternalCacheDir(), "assets/app01/lesson06/step_03.png").isFile());
		assertEquals("  Cats | 6 lessons | ", Run.rows(list).get(1));
		// then the hint shows over the list, and a touch puts it away
		android.view.ViewGroup decor = (android.view.ViewGroup) list.getWindow().getDecorView();
		android.view.View hint = null;
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof com.espian.showcaseview.ShowcaseView) hint = decor.getChildAt(i);
		}
		android.view.View shown = hint;
		Run.until(() -> shown.getVisibility() == android.view.View.VISIBLE, 5000);
		long t = android.os.SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 150, 0));
		assertEquals(android.view.View.GONE, hint.getVisibility());
	}
}
