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
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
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
		ActivityController<clsSOMAXTSDB> launcher = Robolectric.buildActivity(clsSOMAXTSDB.class).setup();
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		actZIOGNGO list = Robolectric.buildActivity(actZIOGNGO.class, next).setup().get();
		until(() -> list.lessons != null, 10000);
		return list;
	}

	/** Waits for the first launch's unpacking to end (the row of the first app loses its marker). */
	public static actZIOGNGO mainListAfterFirstLaunch() {
		actZIOGNGO list = mainList();
		until(() -> "".equals(list.data.get(0).get(0).get(actHROUXP.ATTRIBUTE_NAME_LOADED)), 20000);
		return list;
	}

	/** The rows the list shows: groups as "# title", children as "  title | text2 | loaded marker". */
	public static List<String> rows(actZIOGNGO list) {
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list);
		ExpandableListAdapter adapter = view.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			int gid = list.getGroupeID(g);
			rows.add("# " + list.catData.get(gid).get(actHROUXP.ATTRIBUTE_NAME_TEXT));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Map<String, Object> row = list.data.get(gid).get(list.getLessonID(c, gid));
				rows.add("  " + row.get(actHROUXP.ATTRIBUTE_NAME_TEXT) + " | " + row.get(actHROUXP.ATTRIBUTE_NAME_TEXT2)
						+ " | " + row.get(actHROUXP.ATTRIBUTE_NAME_LOADED));
			}
		}
		return rows;
	}
}
