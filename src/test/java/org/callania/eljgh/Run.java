/*
 * Helpers that run the app the way a user does. They build the launcher, then each next activity
 * from the intent the previous one started: main list, lesson list, lesson screen. Waiting is done
 * by until, which polls a condition while idling the main looper. answer handles dialogs that
 * block the main thread in a nested loop, using a helper thread that clicks for it. rows renders
 * the main list as text so tests can compare whole lists.
 */
package org.callania.eljgh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.solmerel.ninjia.clsSOMAXTSDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: runs the app from its launcher the way a user starts it. */
public final class Run {
	private Run() {
	}

	/** Idles the main looper until the condition holds; fails after the deadline. */
	public static void until(BooleanSupplier condition, long millis) {
		// The deadline is wall-clock time, so with a 10 ms sleep per round, 10000 ms allows
		// roughly 500 rounds.
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
			// Idling advances only the paused main looper, while the real sleep gives worker
			// threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the launcher, follows it to the main list and waits until the list is built. */
	public static actZIOGNGO mainList() {
		// setup() runs the launcher through create, start and resume. The intent it starts carries
		// whatever extras the main list expects.
		ActivityController<clsSOMAXTSDB> launcher = Robolectric.buildActivity(clsSOMAXTSDB.class).setup();
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		actZIOGNGO list = Robolectric.buildActivity(actZIOGNGO.class, next).setup().get();
		// The lessons field is filled only once the list is built, which may happen after setup
		// returns.
		until(() -> list.lessons != null, 10000);
		return list;
	}

	/** Waits for the first launch's unpacking to end (the row of the first app loses its marker). */
	public static actZIOGNGO mainListAfterFirstLaunch() {
		actZIOGNGO list = mainList();
		// The first app's row has an empty loaded marker only after unpacking ends. Before that,
		// tapping or reading rows would see a half-built list.
		until(() -> "".equals(list.data.get(0).get(0).get(AppSettings.ATTRIBUTE_NAME_LOADED)), 20000);
		return list;
	}

	/** Taps a row of the main list (the group must be expanded). */
	public static void tapApp(actZIOGNGO list, int group, int child) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list);
		// An ExpandableListView clicks by flat position, so group and child are packed and
		// converted first.
		int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		view.performItemClick(view, flat, 0);
	}

	/** Taps a loaded app of the main list and opens the lesson list it starts. */
	public static clsGYQIW lessonList(actZIOGNGO list, int group, int child) {
		tapApp(list, group, child);
		Intent next = shadowOf(list).getNextStartedActivity();
		// The lesson list is built from the started intent so it gets the app id extra.
		return Robolectric.buildActivity(clsGYQIW.class, next).setup().get();
	}

	/** Taps a row of the lesson list and opens the lesson screen it starts. */
	public static classWNJXYC lesson(clsGYQIW lessons, int position) {
		android.widget.ListView view = (android.widget.ListView) lessons.findViewById(R.id.list);
		view.performItemClick(view, position, 0);
		Intent next = shadowOf(lessons).getNextStartedActivity();
		return Robolectric.buildActivity(classWNJXYC.class, next).setup().get();
	}

	/**
	 * Answers one of the app's blocking dialogs (alert.show(); Looper.loop()): runs the action that
	 * shows it while a helper thread clicks the button and lets the nested loop return. An action
	 * that shows no such dialog just runs.
	 */
	public static void answer(Runnable action, int button) {
		answer(action, org.robolectric.shadows.ShadowAlertDialog::getLatestAlertDialog,
				dialog -> ((android.app.AlertDialog) dialog).getButton(button).performClick());
	}

	/** The same for any dialog: the latest one of its kind gets the click. */
	public static void answer(Runnable action, java.util.function.Supplier<? extends android.app.Dialog> latest,
			java.util.function.Consumer<android.app.Dialog> click) {
		// over tells the helper that the action has returned, so it stops waiting when no dialog
		// was shown.
		java.util.concurrent.atomic.AtomicBoolean over = new java.util.concurrent.atomic.AtomicBoolean();
		Thread main = Thread.currentThread();
		// The dialog that was latest before the action is remembered, so an older dialog is never
		// clicked.
		android.app.Dialog before = latest.get();
		Looper looper = Looper.getMainLooper();
		Object shadow = shadowOf(looper);
		Thread helper = new Thread(() -> {
			try {
				android.app.Dialog dialog;
				// The helper clicks only when a new dialog exists and the main thread is parked
				// inside the nested loop.
				while ((dialog = latest.get()) == before
						|| main.getState() != Thread.State.WAITING) {
					if (over.get()) return;
					Thread.sleep(5);
				}
				android.app.Dialog shown = dialog;
				// View clicks must run on the main thread, so the click is posted to the main
				// looper that the nested loop is draining.
				new android.os.Handler(looper).post(() -> click.accept(shown));
				while (!java.util.Arrays.toString(main.getStackTrace()).contains("LooperControlService.crashed")) Thread.sleep(5);
				java.lang.reflect.Field field = shadow.getClass().getDeclaredField("looperControlService");
				field.setAccessible(true);
				Object service = field.get(shadow);
				java.lang.reflect.Method reset = service.getClass().getDeclaredMethod("reset");
				reset.setAccessible(true);
				reset.invoke(service);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		helper.start();
		// Runs on the test thread and, when a dialog blocks, returns only after the helper's
		// click.
		action.run();
		over.set(true);
		try {
			// The join is bounded, so a helper that never finishes cannot hang the test.
			helper.join(10000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The rows the list shows: groups as "# title", children as "  title | text2 | loaded marker". */
	public static List<String> rows(actZIOGNGO list) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// getGroupeID maps a visible group to its data index, and getLessonID takes the child
			// position first and the data group second. Under the "hands" search, group 0 maps to
			// data group 1 and child 0 to entry 1, which gives "  Hands | 2 lessons |
			// ico_not_loaded".
			int gid = list.getGroupeID(g);
			rows.add("# " + list.catData.get(gid).get(AppSettings.ATTRIBUTE_NAME_TEXT));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Map<String, Object> row = list.data.get(gid).get(list.getLessonID(c, gid));
				rows.add("  " + row.get(AppSettings.ATTRIBUTE_NAME_TEXT) + " | " + row.get(AppSettings.ATTRIBUTE_NAME_TEXT2)
						+ " | " + row.get(AppSettings.ATTRIBUTE_NAME_LOADED));
			}
		}
		return rows;
	}
}
