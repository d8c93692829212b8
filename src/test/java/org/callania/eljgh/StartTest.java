/*
 * Checks under Robolectric that the launcher ends on the main list, which rows that list shows and
 * what the first launch changes. Run builds the list and turns it into rows: a category header
 * starting "# " and indented app rows "name | lessons | status icon". The second row's icon is
 * masked in two tests because the first launch may or may not have replaced it by the time the
 * rows are read.
 */
package org.callania.eljgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToTheBundledListWithNotLoadedMarkers() {
		actZIOGNGO list = Run.mainList();
		// apps outside lessons.dat carry the not-loaded marker (the first app's is raced by the first launch)
		java.util.List<String> rows = Run.rows(list);
		// The pattern matches the last "| " plus any run of lowercase letters and underscores at
		// the end, possibly empty, so both "  Cats | 6 lessons | ico_not_loaded" and "  Cats | 6
		// lessons | " become "  Cats | 6 lessons | ?".
		rows.set(1, rows.get(1).replaceAll("\\| [a-z_]*$", "| ?"));
		assertEquals(Arrays.asList("# Animals", "  Cats | 6 lessons | ?", "  Dogs | 2 lessons | ico_not_loaded", "# People",
				"  Faces | 2 lessons | ico_not_loaded", "  Hands | 2 lessons | ico_not_loaded"), rows);
		// data is indexed by category and then by app, so [0][1] is Dogs and [1][0] is Faces;
		// these status images differ from the icon column, where Dogs shows ico_not_loaded.
		assertEquals("ico_list_new", list.data.get(0).get(1).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS));
		assertEquals("ico_list_upd", list.data.get(1).get(0).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS));
		assertEquals("Hands", list.data.get(1).get(1).get(AppSettings.ATTRIBUTE_NAME_TEXT));
		// the banner stand-in is attached below the list
		android.view.ViewGroup screen = (android.view.ViewGroup) list.findViewById(R.id.bglist);
		assertTrue(screen.getChildAt(screen.getChildCount() - 1) instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void listsGivingIdsAsChildElementsAreRead() throws Exception {
		// Lists written to assets in the external cache folder are read in place of the bundled
		// ones, as the missing Dogs and Hands rows show; here every field, the id included, is a
		// child element.
		File assets = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "assets");
		assets.mkdirs();
		Files.write(new File(assets, "categorylist.xml").toPath(), ("<categories><version>1</version><app><id>1</id><name>Animals</name>"
				+ "<order>1</order></app><app><id>2</id><name>People</name><order>2</order></app></categories>").getBytes("UTF-8"));
		Files.write(new File(assets, "maindatalist.xml").toPath(), ("<apps><version>1</version><app><id>1</id><name>Cats</name>"
				+ "<lessons>6</lessons><lock>0</lock><order>1</order><category>1</category><version>1</version></app><app><id>3</id>"
				+ "<name>Faces</name><lessons>2</lessons><lock>0</lock><order>1</order><category>2</category><version>1</version></app>"
				+ "</apps>").getBytes("UTF-8"));
		java.util.List<String> rows = Run.rows(Run.mainList());
		rows.set(1, rows.get(1).replaceAll("\\| [a-z_]*$", "| ?"));
		assertEquals(Arrays.asList("# Animals", "  Cats | 6 lessons | ?", "# People", "  Faces | 2 lessons | ico_not_loaded"), rows);
	}

	@Test
	public void firstLaunchUnpacksTheBundledLessons() {
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		// Only app 1, Cats, is unpacked by the first launch, and its files land under
		// assets/app01.
		assertTrue(list.mtools.isLoaded(1));
		assertFalse(list.mtools.isLoaded(2));
		assertTrue(new File(list.getExternalCacheDir(), "assets/app01/lesson06/step_03.png").isFile());
		// Once loaded, Cats's row ends with an empty status icon.
		assertEquals("  Cats | 6 lessons | ", Run.rows(list).get(1));
		// then the hint shows over the list, and a touch puts it away
		android.view.ViewGroup decor = (android.view.ViewGroup) list.getWindow().getDecorView();
		android.view.View hint = null;
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof com.espian.showcaseview.ShowcaseView) hint = decor.getChildAt(i);
		}
		// A separate final copy is needed for the lambda because hint is reassigned in the loop;
		// if no ShowcaseView was found it is null and the wait below throws.
		android.view.View shown = hint;
		// The hint turns visible some time after the list appears, so the test polls rather than
		// checking at once.
		Run.until(() -> shown.getVisibility() == android.view.View.VISIBLE, 5000);
		long t = android.os.SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 150, 0));
		// Checked at once, with no looper idling: the DOWN alone has already hidden it.
		assertEquals(android.view.View.GONE, hint.getVisibility());
	}
}
