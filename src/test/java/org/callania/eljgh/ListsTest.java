/*
 * Exercises, under Robolectric, the main app list and its search, the lesson list of the first app
 * with its lock badges and lock rules, and the menus and back dialog. Each test starts the app
 * through the Run helpers, usually waiting for the first launch to unpack. It then drives views,
 * dialogs and activity callbacks directly. Results are read from started intents, shared
 * preferences, row views and the static AppSettings.isLocked flag, which tests set and read across
 * activities. Dialogs that block the main thread are answered with Run.answer. The installer name
 * set through installedBy decides which store link and rate badge or menu the app shows.
 */
package org.callania.eljgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 3, 5, 6 and 14: search, the lesson list, the locks and the menus. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Records the installer of the app's own package in Robolectric's package manager; the app
	 * reads this later when it chooses its store link and whether to offer rating.
	 */
	private static void installedBy(String installer) {
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.solmerel.ninjia", installer);
	}

	private static ListView rows(clsGYQIW lessons) {
		return (ListView) lessons.findViewById(R.id.list);
	}

	/** Taps a lesson row, answering the question it may ask; gives the lesson screen it starts, or null. */
	private static Intent tapLesson(clsGYQIW lessons, int position, int answer) {
		// The item click may show a blocking question, so it runs inside Run.answer, which clicks
		// the given button if a dialog appears.
		ListView view = rows(lessons);
		Run.answer(() -> view.performItemClick(view, position, 0), answer);
		// getNextStartedActivity consumes the intent, so a later tap never sees an earlier one.
		Intent next = shadowOf(lessons).getNextStartedActivity();
		// A store link carries no component, so a rate answer that opens the store gives null
		// here, just like a tap that starts nothing.
		return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("classWNJXYC") ? next : null;
	}

	private static View row(clsGYQIW lessons, int position) {
		ListView view = rows(lessons);
		// A null convertView makes the adapter build a fresh row, so each call shows the lock
		// state as it is now, after any callbacks.
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void searchFiltersAppsByAppAndLessonTitles() {
		Run.mainListAfterFirstLaunch();
		actZIOGNGO list = Run.mainList(); // a second start knows the first app's lesson titles
		Menu menu = shadowOf(list).getOptionsMenu();
		SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list);
		// Expanding the search view clears the title, as the next assertion checks; closing it at
		// the end brings the title back.
		search.setIconified(false);
		assertEquals("", list.getTitle().toString());
		// No app is named "KITTY", yet Cats matches through its lesson "Sitting kitty", so
		// matching ignores case and also covers lesson titles. Cats shows an empty loaded marker
		// because the first launch unpacked it.
		search.setQuery("KITTY", false);
		assertEquals(Arrays.asList("# Animals", "  Cats | 6 lessons | "), Run.rows(list));
		search.setQuery("hands", false);
		assertEquals(Arrays.asList("# People", "  Hands | 2 lessons | ico_not_loaded"), Run.rows(list));
		// With the filter on, visible group 0 is data group 1, and its child 0 is entry 1 of that
		// group in list.data, the Hands row.
		assertEquals(1, list.getGroupeID(0));
		assertEquals(1, list.getLessonID(0, 1));
		assertTrue(view.isGroupExpanded(0));
		// the visible row opens its own app
		search.setQuery("sleeping", false);
		// "sleeping" leaves only Cats (via "Sleeping cat"), so visible row 0,0 is app 1.
		Run.tapApp(list, 0, 0);
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("appid", 0));
		search.setQuery("", false);
		// Clearing the query restores all six rows, and the expansion goes back to group 0 open
		// and group 1 closed.
		assertEquals(6, Run.rows(list).size());
		assertTrue(view.isGroupExpanded(0));
		assertFalse(view.isGroupExpanded(1));
		search.setIconified(true);
		assertEquals("How to Draw: Drawing lessons", list.getTitle().toString());
	}

	@Test
	public void lessonListShowsTheAppsLessonsSortedByOrder() {
		// Group 0, child 0 of the main list is the Cats app.
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		assertEquals("How to Draw: Cats", lessons.getTitle().toString());
		// This is the order the adapter must show, which differs from alphabetical order.
		String[] titles = { "Sleeping cat", "Sitting kitty", "Cat face", "Running cat", "Kitten", "Cat and ball" };
		assertEquals(titles.length, rows(lessons).getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(lessons, i).findViewById(R.id.txtTitle)).getText().toString());
		}
		assertEquals("3 steps", ((TextView) row(lessons, 1).findViewById(R.id.txtDescr)).getText().toString());
		// the buy lock shows its badge; the others wait for their conditions
		assertEquals(View.VISIBLE, row(lessons, 2).findViewById(R.id.imgRate).getVisibility());
		for (int i : new int[] { 0, 1, 3, 4, 5 }) assertEquals(View.GONE, row(lessons, i).findViewById(R.id.imgRate).getVisibility());
		lessons.onPollfishSurveyReceived(true);
		lessons.onAdPlayableChanged(true);
		lessons.onAdEnd(false); // video availability reaches the adapter; the stand-in has none
		// Once a survey is on offer, row 3 shows its badge. Row 4 stays hidden because no video is
		// available.
		assertEquals(View.VISIBLE, row(lessons, 3).findViewById(R.id.imgRate).getVisibility());
		assertEquals(View.GONE, row(lessons, 4).findViewById(R.id.imgRate).getVisibility());
		// the rate badge shows only for a locked app from the Amazon store
		installedBy("com.amazon.venezia");
		// Row 0 is the rate-locked lesson, the one rateLockAsksThenOpens taps. isLocked is still
		// true here, so only the installer changed.
		assertEquals(View.VISIBLE, row(lessons, 0).findViewById(R.id.imgRate).getVisibility());
	}

	@Test
	public void otherSeriesAdapterShowsDifficultyAndLockOverlays() {
		// Builds a LockedItemAdapter by hand over the activity's own row maps. The empty from/to
		// arrays leave all view binding to the adapter's own code.
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		ListView view = rows(lessons);
		java.util.List<java.util.Map<String, Object>> data = new java.util.ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			java.util.Map<String, Object> m = (java.util.Map<String, Object>) view.getAdapter().getItem(i);
			data.add(m);
		}
		// A copy, so the later put changes only this adapter's view of the locks and not the
		// activity.
		java.util.Map<Integer, Integer> locks = new java.util.HashMap<>(lessons.mapLocks);
		org.callania.eljgh.adapters.LockedItemAdapter adapter = new org.callania.eljgh.adapters.LockedItemAdapter(lessons, data,
				R.layout.li, new String[0], new int[0], locks);
		// Row 1 gets a difficulty text and icon but no lock overlay, since it is free.
		View sitting = adapter.getView(1, null, view);
		assertEquals("Very easy", ((TextView) sitting.findViewById(R.id.txtRate)).getText().toString());
		assertNotNull(((ImageView) sitting.findViewById(R.id.imgRate)).getDrawable());
		assertEquals(View.GONE, sitting.findViewById(R.id.imgLock).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(2, null, view).findViewById(R.id.imgLock).getVisibility());
		assertEquals(View.GONE, adapter.getView(3, null, view).findViewById(R.id.imgLock).getVisibility());
		// Announcing a survey turns on the overlay of row 3, which is locked behind a survey.
		adapter.OnSurveyAvailableChange(true);
		assertEquals(View.VISIBLE, adapter.getView(3, null, view).findViewById(R.id.imgLock).getVisibility());
		// Key 4 is the lock of row 3. Clearing it in the same map the adapter holds removes the
		// overlay at once, so the adapter reads the map on each getView.
		locks.put(4, 0);
		assertEquals(View.GONE, adapter.getView(3, null, view).findViewById(R.id.imgLock).getVisibility());
	}

	@Test
	public void rateLockAsksThenOpens() {
		// With this installer the rate path opens the market link checked in
		// rateAnswerOpensTheStoreLink.
		installedBy("com.android.vending");
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		// A negative answer keeps the lock and starts nothing.
		assertNull(tapLesson(lessons, 0, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(AppSettings.isLocked);
		// A positive answer lifts the lock, stores ItemsLock=false and opens the store, which
		// tapLesson reports as null.
		assertNull(tapLesson(lessons, 0, DialogInterface.BUTTON_POSITIVE));
		assertFalse(AppSettings.isLocked);
		assertFalse(lessons.getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
		// Once unlocked, row 0 opens without a question.
		assertNotNull(tapLesson(lessons, 0, DialogInterface.BUTTON_POSITIVE));
		// no, buy and promote open at once
		for (int position : new int[] { 1, 2, 5 }) assertNotNull(tapLesson(lessons, position, DialogInterface.BUTTON_POSITIVE));
		// the lock survives a restart
		assertFalse(Run.lessonList(Run.mainList(), 0, 0) == null || AppSettings.isLocked);
	}

	@Test
	public void rateAnswerOpensTheStoreLink() {
		installedBy("com.android.vending");
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		ListView view = rows(lessons);
		Run.answer(() -> view.performItemClick(view, 0, 0), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(lessons).getNextStartedActivity();
		assertEquals("market://details?id=com.solmerel.ninjia", store.getDataString());
	}

	@Test
	public void pollAndVideoUnlocksAreKeptAcrossRestarts() {
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		// without a survey or a video the lessons open
		assertNotNull(tapLesson(lessons, 3, DialogInterface.BUTTON_POSITIVE));
		assertNotNull(tapLesson(lessons, 4, DialogInterface.BUTTON_POSITIVE));
		lessons.onPollfishSurveyReceived(true);
		lessons.onAdPlayableChanged(true);
		// Once both are offered, taps on rows 3 and 4 lead to no lesson whichever button is
		// pressed.
		assertNull(tapLesson(lessons, 3, DialogInterface.BUTTON_NEGATIVE));
		assertNull(tapLesson(lessons, 3, DialogInterface.BUTTON_POSITIVE));
		assertNull(tapLesson(lessons, 4, DialogInterface.BUTTON_POSITIVE));
		lessons.onPollfishSurveyCompleted(true);
		lessons.onVideoView(true, 20000, 30000); // too short to count
		assertEquals(Integer.valueOf(4), lessons.mapLocks.get(5));
		// 24000 of 30000 ms (80%) counts as watched, while 20000 (about 67%) did not, so the cut
		// lies between the two. Both unlocks are then stored as "0" under map_4 and map_5 in the
		// activity's own preferences.
		lessons.onVideoView(true, 24000, 30000);
		assertEquals("0", lessons.getPreferences(0).getString("map_4", null));
		assertEquals("0", lessons.getPreferences(0).getString("map_5", null));
		// a new lesson list keeps both unlocks while a survey and a video are on offer
		clsGYQIW again = Run.lessonList(Run.mainList(), 0, 0);
		again.onPollfishSurveyReceived(true);
		again.onAdPlayableChanged(true);
		// No question is asked now, so a negative answer still opens the lesson.
		assertNotNull(tapLesson(again, 3, DialogInterface.BUTTON_NEGATIVE));
		assertNotNull(tapLesson(again, 4, DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void storedLocksFollowTheListAndStoredUnlocksStay() {
		clsGYQIW first = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		// Stored values are merged with the list's own locks on the next start. Only a stored "0"
		// (unlocked) overrides the list. Any other stored number is replaced by the list's value,
		// as the three assertions below show.
		first.getPreferences(0).edit().putString("map_1", "3").putString("map_4", "0").putString("map_5", "2").commit();
		clsGYQIW lessons = Run.lessonList(Run.mainList(), 0, 0);
		assertEquals(Integer.valueOf(0), lessons.mapLocks.get(1)); // the list says free
		assertEquals(Integer.valueOf(0), lessons.mapLocks.get(4)); // unlocked by a survey
		assertEquals(Integer.valueOf(4), lessons.mapLocks.get(5)); // the list's lock applies
	}

	@Test
	public void everyThirdLessonOpensAlsoWithoutTheLauncher() {
		clsGYQIW lessons = Run.lessonList(Run.mainListAfterFirstLaunch(), 0, 0);
		// StartActivity.activity is a static shared by all tests, so it is saved and always
		// restored in finally.
		StartActivity launcher = StartActivity.activity;
		StartActivity.activity = null;
		try {
			// Three taps of the free row 1 must each start the lesson screen while that static is
			// null.
			for (int i = 0; i < 3; i++) assertNotNull(tapLesson(lessons, 1, DialogInterface.BUTTON_POSITIVE));
		} finally {
			StartActivity.activity = launcher;
		}
	}

	@Test
	public void rateDialogGivesTheChoiceMade() {
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		// A one-element array lets the lambda hand back the value showRateDialog returns.
		int[] choice = { 0 };
		// The rate dialog is a custom dialog, not an AlertDialog. The latest dialog of any kind is
		// taken, and child 1 of the root of its content is clicked. That choice must make
		// showRateDialog return 1.
		Run.answer(() -> choice[0] = list.mtools.showRateDialog(), org.robolectric.shadows.ShadowDialog::getLatestDialog,
				dialog -> ((android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0))
						.getChildAt(1).performClick());
		assertEquals(1, choice[0]);
	}

	@Test
	public void mainListRateLockedAppAsks() {
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		// Row 0,1 (Dogs) is rate-locked in the main list too. A negative answer keeps the lock,
		// and a positive one lifts it.
		Run.answer(() -> Run.tapApp(list, 0, 1), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(AppSettings.isLocked);
		Run.answer(() -> Run.tapApp(list, 0, 1), DialogInterface.BUTTON_POSITIVE);
		assertFalse(AppSettings.isLocked);
	}

	@Test
	public void menusRateAndExit() {
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		Menu menu = shadowOf(list).getOptionsMenu();
		// The main menu has four items: item 1 is News, item 2 is Rate app with an icon, and item
		// 3 has an icon.
		assertEquals(4, menu.size());
		assertEquals("News", menu.getItem(1).getTitle());
		assertEquals("Rate app", menu.getItem(2).getTitle());
		assertNotNull(menu.getItem(2).getIcon());
		assertNotNull(menu.getItem(3).getIcon());
		// the lesson list offers rating only when the installer is known
		clsGYQIW lessons = Run.lessonList(list, 0, 0);
		// With no installer recorded, the lesson list builds an empty options menu.
		assertEquals(0, shadowOf(lessons).getOptionsMenu().size());
		installedBy("com.amazon.venezia");
		// invalidateOptionsMenu rebuilds the menu through the main looper, so the looper is idled
		// before the menu is read again.
		lessons.invalidateOptionsMenu();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Menu lessonMenu = shadowOf(lessons).getOptionsMenu();
		assertEquals("Rate app", lessonMenu.getItem(0).getTitle());
		// Choosing Rate app lifts the lock and opens the installer's own store scheme.
		lessons.onOptionsItemSelected(lessonMenu.getItem(0));
		assertFalse(AppSettings.isLocked);
		assertEquals("amzn://apps/android?p=com.solmerel.ninjia", shadowOf(lessons).getNextStartedActivity().getDataString());
		installedBy("com.android.vending");
		// The lock is set again so that the main list's rate item can be shown to clear it too.
		AppSettings.isLocked = true;
		list.onOptionsItemSelected(menu.getItem(2));
		assertFalse(AppSettings.isLocked);
		assertEquals("market://details?id=com.solmerel.ninjia", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void backAsksBeforeExiting() {
		actZIOGNGO list = Run.mainListAfterFirstLaunch();
		list.onBackPressed();
		// Button handlers run through the main looper, so it is idled after each click before
		// checking.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(list.isFinishing());
		list.onBackPressed();
		// The neutral button lifts the rate lock. After that, the next back dialog hides it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertFalse(AppSettings.isLocked);
		list.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		// Only the positive button finishes the main list.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(list.isFinishing());
	}
}
