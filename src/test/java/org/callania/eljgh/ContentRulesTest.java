/*
 * Robolectric tests for the file and resource rules used at start and during updates. They check
 * that unzip keeps files that already exist and removes the archive, and that ResourceLoader reads
 * res/ and new/res/ under the external cache directory, taking each key from the new copy when it
 * has one. They also check that a shared install list that cannot be read is written anew, and
 * that isLoaded requires every listed lesson's icon. Each test writes its own input files through
 * write, which first creates any missing parent folders.
 */
package org.callania.eljgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void unzipKeepsFilesAlreadyThereAndDeletesTheArchive() throws Exception {
		File dir = new File(context.getExternalCacheDir(), "unzip");
		File zip = new File(context.getExternalCacheDir(), "in.zip");
		// An explicit directory entry "a/" comes before its files, so unzip's handling of
		// directory entries is exercised too.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("a/"));
			for (String name : new String[] { "a/kept.txt", "a/new.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write("from zip".getBytes("UTF-8"));
			}
		}
		// Written before unzipping, at a path the archive also contains; unzip must leave it
		// untouched.
		write(new File(dir, "a/kept.txt"), "downloaded");
		AppHelper.unzip(zip.getAbsolutePath(), dir.getAbsolutePath() + "/");
		assertEquals("downloaded", new String(Files.readAllBytes(new File(dir, "a/kept.txt").toPath()), "UTF-8"));
		assertEquals("from zip", new String(Files.readAllBytes(new File(dir, "a/new.txt").toPath()), "UTF-8"));
		assertFalse(zip.exists());
	}

	@Test
	public void resourcesPreferNewResAndFallBackToRes() throws Exception {
		File ext = context.getExternalCacheDir();
		write(new File(ext, "res/values/strings.xml"), "<resources><string name=\"a\">old a</string>"
				+ "<string name=\"b\">line\\nbreak</string></resources>");
		// The new copy defines only "a", so "a" comes from it while "b" falls back to the base
		// file.
		write(new File(ext, "new/res/values/strings.xml"), "<resources><string name=\"a\">new a</string></resources>");
		write(new File(ext, "res/values/colors.xml"), "<resources><color name=\"c\">#FF0000</color>"
				+ "<color name=\"d\">#00FF00</color></resources>");
		write(new File(ext, "new/res/values/colors.xml"), "<resources><color name=\"c\">#0000FF</color></resources>");
		write(new File(ext, "res/values/dimens.xml"), "<resources><dimen name=\"s\">16dp</dimen></resources>");
		ResourceLoader res = new ResourceLoader(context);
		assertEquals("new a", res.getString("a"));
		// A literal backslash-n in the XML comes back as the platform line separator.
		assertEquals("line" + System.getProperty("line.separator") + "break", res.getString("b"));
		// A missing name gives an empty string here, and 0 for dimensions below, instead of an
		// exception.
		assertEquals("", res.getString("missing"));
		// Colours come back with full alpha: #0000FF reads as 0xFF0000FF.
		assertEquals(0xFF0000FF, res.getColor("c"));
		assertEquals(0xFF00FF00, res.getColor("d"));
		// 16dp reads back as 16, so dimensions are returned in dp units, not pixels.
		assertEquals(16, res.getDimens("s"));
		assertEquals(0, res.getDimens("missing"));
	}

	@Test
	public void resourceValuesInTheirOtherForms() throws Exception {
		File ext = context.getExternalCacheDir();
		write(new File(ext, "res/values/strings.xml"), "<resources><string-array name=\"first\"><item>a</item></string-array>"
				+ "<string-array name=\"second\"><item>b</item><item>c</item></string-array></resources>");
		write(new File(ext, "res/values/colors.xml"), "<resources><color name=\"c\">#FF0000</color>"
				+ "<color name=\"ref\">@color/c</color><color name=\"bad\">reddish</color></resources>");
		write(new File(ext, "res/values/dimens.xml"), "<resources><dimen name=\"base\">16dp</dimen><dimen name=\"frac\">12.5dp</dimen>"
				+ "<dimen name=\"dip\">8dip</dimen><dimen name=\"px\">30px</dimen></resources>");
		// a file for the screen size that lacks the base file's keys
		for (String size : new String[] { "small", "normal", "large", "xlarge" }) {
			write(new File(ext, "res/values-" + size + "/dimens.xml"), "<resources><dimen name=\"sized\">20dp</dimen></resources>");
		}
		ResourceLoader res = new ResourceLoader(context);
		// Each array is read under its own name, so "first" holds only its single item even though
		// "second" follows in the same file.
		assertEquals(java.util.Arrays.asList("a"), java.util.Arrays.asList(res.getStringArray("first")));
		// An @color/ reference resolves to the colour it names, while an unparsable value gives 0.
		assertEquals(0xFFFF0000, res.getColor("ref"));
		assertEquals(0, res.getColor("bad"));
		// "sized" comes from the size-specific file while "base" still comes from the base file,
		// so the two files are merged and neither replaces the other.
		assertEquals(20, res.getDimens("sized"));
		assertEquals(16, res.getDimens("base"));
		// Fractional dp values are truncated: 12.5dp gives 12.
		assertEquals(12, res.getDimens("frac"));
		assertEquals(8, res.getDimens("dip"));
		// px values are divided by the display density and truncated: 30px at density 1.5 gives
		// 20.
		assertEquals((int) (30 / context.getResources().getDisplayMetrics().density), res.getDimens("px"));
	}

	@Test
	public void sharedInstallListThatCannotBeReadIsWrittenAnew() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		File list = new File(android.os.Environment.getExternalStorageDirectory(), "data/h2d.xml");
		// An empty file cannot be parsed as XML; isInstalled then reports false, and
		// checkAsInstalled writes a fresh list in its place.
		write(list, "");
		AppHelper tools = new AppHelper(context);
		assertFalse(tools.isInstalled("com.example.coloring"));
		tools.checkAsInstalled();
		assertTrue(new String(Files.readAllBytes(list.toPath()), "UTF-8").contains("<package packageName=\"com.solmerel.ninjia\"/>"));
	}

	@Test
	public void isLoadedNeedsEveryListedLessonsIcon() throws Exception {
		File app = new File(context.getExternalCacheDir(), "assets/app07");
		AppHelper tools = new AppHelper(context);
		// The app folder does not exist yet, so the app is not loaded.
		assertFalse(tools.isLoaded(7));
		// Lesson ids 1 and 2 map to the zero-padded folders lesson01 and lesson02, and each folder
		// needs its icon.png.
		write(new File(app, "listdata.xml"), "<app><lesson id=\"1\"/><lesson id=\"2\"/></app>");
		write(new File(app, "lesson01/icon.png"), "");
		// Only one of the two icons exists, so the app is still not loaded.
		assertFalse(tools.isLoaded(7));
		write(new File(app, "lesson02/icon.png"), "");
		assertTrue(tools.isLoaded(7));
	}
}
