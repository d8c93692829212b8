/*
 * Tests the jobs that talk to a ContentServer on localhost:8095: app downloads over Wi-Fi or
 * mobile with their error toasts, the update that syncs lists and restarts to the news, the news
 * dialog's links, ad keys, the promotion, and AppHelper's download and server-choice methods.
 * Network state is faked through the connectivity shadow before each tap. Background work is
 * awaited with Run.until, and the blocking update question is answered with Run.answer. Some tests
 * change the static AppSettings.ServerURL or serverPref and set them back.
 */
package org.callania.eljgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 12, 13, 15 and 16, with the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	private static void network(Context context, boolean online, boolean wifi) {
		// Sets both the active network (null when offline) and the Wi-Fi entry on its own, so code
		// that asks for either one sees the same state.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static Map<String, Object> row(actZIOGNGO list, int group, int child) {
		// Indexes list.data directly, by data group and entry, not by visible position.
		return list.data.get(group).get(child);
	}

	private static String text(String url) throws Exception {
		try (java.io.InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void downloadsAnAppOverWifiOrMobile() throws Exception {
		try (Server server = new Server().withoutUpdate().withoutPromotion()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			((ExpandableListView) list.findViewById(R.id.list)).expandGroup(1);
			network(list, true, true);
			Run.tapApp(list, 1, 0); // Faces, Wi-Fi: the parallel loader
			assertEquals("Loading started", ShadowToast.getTextOfLatestToast());
			// While loading, the row's flag is true and a second tap only shows a wait toast.
			assertEquals(true, row(list, 1, 0).get(AppSettings.ATTRIBUTE_NAME_LOADING));
			Run.tapApp(list, 1, 0);
			assertEquals("Loading, please wait", ShadowToast.getTextOfLatestToast());
			Run.until(() -> "ico_loaded".equals(row(list, 1, 0).get(AppSettings.ATTRIBUTE_NAME_LOADED)), 20000);
			assertEquals("Faces is loaded", ShadowToast.getTextOfLatestToast());
			assertEquals(100, row(list, 1, 0).get(AppSettings.ATTRIBUTE_NAME_PROGRESS));
			assertTrue(list.mtools.isLoaded(3));
			// Faces is app 3, and its unpacked steps land under assets/app03 in the external
			// cache.
			assertTrue(new File(list.getExternalCacheDir(), "assets/app03/lesson02/step_02.png").isFile());
			Run.tapApp(list, 1, 0);
			assertEquals(3, shadowOf(list).getNextStartedActivity().getIntExtra("appid", 0));
			// mobile: the one-by-one loader (Dogs asks the rate question first)
			network(list, true, false);
			// Dogs is rate-locked, and a negative answer still lets its download start.
			Run.answer(() -> Run.tapApp(list, 0, 1), DialogInterface.BUTTON_NEGATIVE);
			Run.until(() -> "ico_loaded".equals(row(list, 0, 1).get(AppSettings.ATTRIBUTE_NAME_LOADED)), 20000);
			assertEquals("Dogs is loaded", ShadowToast.getTextOfLatestToast());
			assertTrue(list.mtools.isLoaded(2));
		}
	}

	@Test
	public void downloadErrorsEachHaveTheirToast() throws Exception {
		try (Server server = new Server().withoutUpdate().withoutPromotion()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			((ExpandableListView) list.findViewById(R.id.list)).expandGroup(1);
			network(list, false, false);
			// Offline is detected before any request is made.
			Run.tapApp(list, 1, 1);
			assertEquals("Check your network connection", ShadowToast.getTextOfLatestToast());
			network(list, true, true);
			String url = AppSettings.ServerURL;
			// ServerURL is a static, so it is restored right after the unreachable-server case.
			AppSettings.ServerURL = "no server";
			Run.tapApp(list, 1, 1);
			assertEquals("The server can not be reached", ShadowToast.getTextOfLatestToast());
			AppSettings.ServerURL = url;
			// Hands lacks a lesson zip on the server
			Run.tapApp(list, 1, 1);
			// A failed load sets the flag to Boolean.FALSE, not null, so waiting for FALSE waits
			// for the end of the attempt.
			Run.until(() -> Boolean.FALSE.equals(row(list, 1, 1).get(AppSettings.ATTRIBUTE_NAME_LOADING)), 20000);
			assertEquals("Hands could not be loaded", ShadowToast.getTextOfLatestToast());
			assertEquals("ico_not_loaded", row(list, 1, 1).get(AppSettings.ATTRIBUTE_NAME_LOADED));
			assertFalse(list.mtools.isLoaded(4));
			// the one-by-one loader (mobile) fails on the same missing zip
			network(list, true, false);
			Run.tapApp(list, 1, 1);
			Run.until(() -> Boolean.FALSE.equals(row(list, 1, 1).get(AppSettings.ATTRIBUTE_NAME_LOADING)), 20000);
			assertEquals("Hands could not be loaded", ShadowToast.getTextOfLatestToast());
			assertEquals("ico_not_loaded", row(list, 1, 1).get(AppSettings.ATTRIBUTE_NAME_LOADED));
		}
	}

	@Test
	public void updateSyncsNewerAppsAndCategoriesThenRestartsToTheNews() throws Exception {
		try (Server server = new Server()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			File assets = new File(list.getExternalCacheDir(), "assets");
			// The update question is answered yes while the test waits for the app to start any
			// activity, which is the restart.
			Run.answer(() -> Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000),
					DialogInterface.BUTTON_POSITIVE);
			assertTrue(list.isFinishing());
			assertTrue(list.getSharedPreferences("UPDATE", 0).getBoolean("isUpdated", false));
			String main = new String(Files.readAllBytes(new File(assets, "maindatalist.xml").toPath()), "UTF-8");
			// App 1 is marked upd, apps 3 and 5 new, and app 2, which is unchanged, gets no status
			// attribute.
			assertTrue(main, main.contains("<app id=\"1\" status=\"upd\">") && main.contains("<app id=\"3\" status=\"new\">")
					&& main.contains("<app id=\"5\" status=\"new\">") && main.contains("<app id=\"2\"><name>"));
			assertTrue(new File(assets, "app05/icon_H2D.png").isFile());
			assertEquals(2, AppHelper.getXMLVersion("file:" + assets + "/app01/listdata.xml"));
			// Faces' delete flag emptied its folder: only the new icon is left
			assertEquals(1, new File(assets, "app03").list().length);
			assertTrue(new File(assets, "category/H2D/cat_03.png").isFile());
			assertEquals(2, AppHelper.getXMLVersion("file:" + assets + "/categorylist.xml"));
			// the restart shows the new list and, once, the news
			Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.solmerel.ninjia.clsSOMAXTSDB", restart.getComponent().getClassName());
			actZIOGNGO again = Run.mainList();
			// The new category Birds appears after the first six rows.
			assertEquals(java.util.Arrays.asList("# Birds", "  Birds | 2 lessons | ico_not_loaded"), Run.rows(again).subList(6, 8));
			assertEquals("ico_list_upd", again.data.get(0).get(0).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS));
			assertEquals("ico_list_new", again.data.get(1).get(0).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS));
			// The news is shown once after an update, and isUpdated is cleared so a further start
			// skips it.
			WebView news = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals("http://localhost:8095/gnews/index.php", shadowOf(news).getLastLoadedUrl());
			assertFalse(again.getSharedPreferences("UPDATE", 0).getBoolean("isUpdated", true));
		}
	}

	@Test
	public void updateStatusesForSameAndUnreadableListsAndSameVersionsChangeNothing() throws Exception {
		try (Server server = new Server()) {
			// Lowering app 1's server version to 1 makes it equal to the device's, which gives an
			// empty status. Removing app 5's list makes it unreadable, which gives hide.
			server.write("draw/app01/listdata.xml", server.read("draw/app01/listdata.xml").replace("<version>2<", "<version>1<"));
			new File(server.data, "draw/app05/listdata.xml").delete();
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			Run.answer(() -> Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000),
					DialogInterface.BUTTON_POSITIVE);
			File assets = new File(list.getExternalCacheDir(), "assets");
			String main = new String(Files.readAllBytes(new File(assets, "maindatalist.xml").toPath()), "UTF-8");
			assertTrue(main, main.contains("<app id=\"1\" status=\"\">") && main.contains("<app id=\"5\" status=\"hide\">"));
			// the server lists are now the device's: a new start (past the news) finds nothing to update
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			list.getSharedPreferences("UPDATE", 0).edit().clear().commit();
			actZIOGNGO again = Run.mainList();
			Run.answer(() -> Run.until(() -> again.updater != null && again.updater.getStatus() == android.os.AsyncTask.Status.FINISHED,
					20000), DialogInterface.BUTTON_POSITIVE);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertEquals(main, new String(Files.readAllBytes(new File(assets, "maindatalist.xml").toPath()), "UTF-8"));
		}
	}

	@Test
	public void serverDownChangesNothing() throws Exception {
		// No Server is started in this test, so every request fails.
		SharedPreferences keys = RuntimeEnvironment.getApplication().getSharedPreferences("admob_pref", 0);
		keys.edit().putString("admob", "stored").putString("admob2", "stored2").commit();
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		Run.answer(() -> Run.until(() -> list.updater != null && list.updater.getStatus() == android.os.AsyncTask.Status.FINISHED,
				20000), DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, AppHelper.getXMLVersion("file:" + list.getExternalCacheDir() + "/assets/maindatalist.xml"));
		// the keys task ran before the updater on the same queue and kept the stored keys
		assertEquals("stored", keys.getString("admob", null));
		assertEquals("stored2", keys.getString("admob2", null));
	}

	@Test
	public void newsDialogLinks() throws Exception {
		try (Server server = new Server().withoutUpdate().withoutPromotion()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			// The served news page itself contains an app: link.
			assertTrue(text("http://localhost:8095/gnews/index.php").contains("href=\"app:com.example.coloring\""));
			android.view.Menu menu = shadowOf(list).getOptionsMenu();
			list.onOptionsItemSelected(menu.getItem(1));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			WebView page = (WebView) shadowOf(dialog).getView();
			WebViewClient client = shadowOf(page).getWebViewClient();
			// The dialog is built but shown only after onPageFinished.
			assertFalse(dialog.isShowing()); // shown once the page is loaded
			client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
			assertTrue(dialog.isShowing());
			// An app: link becomes a market link for that package and closes the dialog.
			client.shouldOverrideUrlLoading(page, "app:com.example.coloring");
			assertEquals("market://details?id=com.example.coloring", shadowOf(list).getNextStartedActivity().getDataString());
			assertFalse(dialog.isShowing());
			// opened again: a loaded app's link opens its lessons, another's selects its row
			list.onOptionsItemSelected(menu.getItem(3));
			page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:8095/news/1");
			// news/1 names loaded app 1, so its lesson list starts.
			assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("appid", 0));
			list.onOptionsItemSelected(menu.getItem(1));
			page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list);
			assertFalse(view.isGroupExpanded(1));
			// news/4 names Hands, which is not loaded, so its group expands and nothing starts.
			shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost:8095/news/4");
			assertTrue(view.isGroupExpanded(1));
			assertNull(shadowOf(list).getNextStartedActivity());
		}
	}

	@Test
	public void newsLinkToAnAppOfAnUnlistedCategory() throws Exception {
		File assets = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "assets");
		assets.mkdirs();
		// Before the first launch, the packaged main list is copied into the external cache with
		// Hands moved to category 9, which the category list lacks.
		try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream("src/main/assets/assets.zip"))) {
			while (!zip.getNextEntry().getName().equals("assets/maindatalist.xml")) {
			}
			String main = new String(zip.readAllBytes(), "UTF-8").replace("<order>2</order><category>2</category>", "<order>2</order><category>9</category>");
			Files.write(new File(assets, "maindatalist.xml").toPath(), main.getBytes("UTF-8"));
		}
		try (Server server = new Server().withoutUpdate().withoutPromotion()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			// Hands stands in the first group
			assertEquals("  Hands | 2 lessons | ico_not_loaded", Run.rows(list).get(3));
			list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().getItem(1));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			WebView page = (WebView) shadowOf(dialog).getView();
			WebViewClient client = shadowOf(page).getWebViewClient();
			client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
			assertTrue(dialog.isShowing());
			// The link counts as handled and closes the dialog without starting anything or
			// failing, even though the app's category is not listed.
			assertTrue(client.shouldOverrideUrlLoading(page, "http://localhost:8095/news/4"));
			assertFalse(dialog.isShowing());
			assertNull(shadowOf(list).getNextStartedActivity());
		}
	}

	@Test
	public void adKeysAreStoredEmptyKeysKeepTheOld() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("admob_pref", 0);
		try (Server server = new Server().withoutUpdate()) {
			Run.mainList();
			Run.until(() -> prefs.contains("admob2"), 10000);
			assertEquals("ca-app-pub-1111/banner", prefs.getString("admob", null));
			assertEquals("ca-app-pub-1111/inter", prefs.getString("admob2", null));
			// The banner key is empty, so the stored banner key must survive while the other key
			// is replaced.
			server.write("gkeys/keys.properties", "com.solmerel.ninjia.admob_banner=\ncom.solmerel.ninjia.admob_inter=ca-app-pub-2222/inter\n");
			Run.mainList();
			Run.until(() -> "ca-app-pub-2222/inter".equals(prefs.getString("admob2", null)), 10000);
			assertEquals("ca-app-pub-1111/banner", prefs.getString("admob", null));
		}
	}

	@Test
	public void promotionPicksTheFirstPackageNotInstalledAndReportsItsInstall() throws Exception {
		try (Server server = new Server().withoutUpdate()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			// promoLock turns true once a promotion has been picked and its banner fetched.
			Run.until(() -> list.promoLock, 10000);
			assertEquals("com.example.coloring", list.promoPackage);
			assertEquals("com.example.coloring", list.getPreferences(0).getString("promoPackage", null));
			// a loaded app now shows the promotion
			Run.tapApp(list, 0, 0);
			assertNull(shadowOf(list).getNextStartedActivity());
			Dialog promo = ShadowDialog.getLatestDialog();
			View image = promo.findViewById(R.id.promo_image);
			// Idling lets the dialog lay out, so getWidth is known before touching near the
			// image's top right corner.
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			long t = SystemClock.uptimeMillis();
			// A touch at that corner brings up the install question.
			image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, image.getWidth() - 5, 5, 0));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Install this app?", shadowOf(confirm).getMessage().toString());
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			assertEquals("market://details?id=com.example.coloring", shadowOf(list).getNextStartedActivity().getDataString());
			// once installed, the lock is lifted and the install reported
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example.coloring";
			shadowOf(list.getPackageManager()).installPackage(info);
			// onResume checks the install again, lifts the lock and reports the install to the
			// server log.
			list.onResume();
			assertFalse(list.promoLock);
			Run.until(() -> server.log.exists() && new String(readAll(server.log)).contains("promopackage=com.example.coloring"), 10000);
			assertTrue(new String(readAll(server.log)).startsWith("package=com.solmerel.ninjia&promopackage=com.example.coloring&userid="));
		}
	}

	private static byte[] readAll(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			// An unreadable log gives no bytes, so the polling condition simply retries.
			return new byte[0];
		}
	}

	@Test
	public void promotionSkipsInstalledPackages() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.coloring";
		// The first candidate is installed before launch, so the next package in the list is
		// picked.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		try (Server server = new Server().withoutUpdate()) {
			actZIOGNGO list = Run.mainListAfterFirstLaunch();
			Run.until(() -> "com.example.puzzles".equals(list.promoPackage), 10000);
			// its banner is missing on the server: no promotion is shown
			long end = System.currentTimeMillis() + 1000;
			// Waits about one second of wall-clock time while idling, so the failed banner request
			// can finish. promoLock must then still be false.
			Run.until(() -> System.currentTimeMillis() > end, 2000); // idles while the banner request ends
			assertFalse(list.promoLock);
		}
	}

	@Test
	public void downloadsReportMissingFilesAndServerNumbersFillTheHash() throws Exception {
		try (Server server = new Server()) {
			Context context = RuntimeEnvironment.getApplication();
			AppHelper tools = new AppHelper(context);
			AppSettings.ServerURL = "http://localhost:8095";
			File dir = new File(context.getExternalCacheDir(), "dl");
			// A missing file returns 1 and leaves no file behind. Success returns 0 with identical
			// content.
			assertEquals(1, tools.DownloadFromURL("/draw/missing.xml", dir.getPath(), "m.xml"));
			assertFalse(new File(dir, "m.xml").exists());
			assertEquals(0, tools.DownloadFromURL("/draw/categorylist.xml", dir.getPath(), "c.xml"));
			assertEquals(server.read("draw/categorylist.xml"), new String(Files.readAllBytes(new File(dir, "c.xml").toPath()), "UTF-8"));
			// Each "#" in ServerURL is filled from serverPref. With 0 it becomes empty. With 2 it
			// is empty, 1 or 2, and twenty tries check that no other value appears.
			AppSettings.ServerURL = "http://s#.localhost:8095";
			AppSettings.serverPref = 0;
			assertEquals("http://s.localhost:8095/draw", tools.connectToServer("/draw").getURL().toString());
			AppSettings.serverPref = 2;
			for (int i = 0; i < 20; i++) {
				assertTrue(tools.connectToServer("/draw").getURL().toString().matches("http://s[12]?\\.localhost:8095/draw"));
			}
			// serverPref is static, so it is put back to 0 for the other tests.
			AppSettings.serverPref = 0;
		}
	}
}
