/*
 * Renders list rows from maps of string-keyed attributes, overlaying a lock icon and setting the
 * icon's alpha per row when that row's lock type applies. The constructor keeps the data list and
 * a map from item ID to lock type. getView reads each row's lock and ID, builds or reuses a cached
 * row view, fills the text and images, then picks the overlay. Video and survey availability
 * arrive through the listener callbacks and are only read when rows are drawn.
 */
package org.callania.eljgh.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.callania.eljgh.R;
import org.callania.eljgh.AppSettings;
import org.callania.eljgh.AppHelper;
import org.callania.eljgh.ResourceLoader;

public class LockedItemAdapter extends SimpleAdapter implements AvailabilityListener {
	
	/**
	 * Same list handed to the superclass; getView reads each row's attributes from it by position.
	 */
	private List<? extends Map<String, ?>> mData;
	private ResourceLoader resources;
	private Context context;
	boolean isVideoAvailable = false;
	boolean isSurveyAvailable = false;
	/**
	 * Maps an item ID to the lock type currently active for it; poll and video overlays appear
	 * only when an item's entry here matches its own lock type.
	 */
	Map<Integer, Integer> mapLocks;
	private AppHelper mtools;

	/**
	 * Keeps the supplied data list and lock map by reference, so later changes to them are seen by
	 * the next getView calls; the resource loader and helper are built from the context.
	 */
	public LockedItemAdapter(Context context,
							 List<? extends Map<String, ?>> data, int resource,
							 String[] from, int[] to, Map<Integer, Integer> mapLocks) {
		super(context, data, resource, from, to);
		mData = data;
		this.context = context;
		this.mapLocks = mapLocks;
		resources = new ResourceLoader(context);
		mtools = new AppHelper(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both values are parsed from the attribute's string form, so a missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException before any view
		// work is done.
		int lock = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
		int id = Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_ID).toString());

		final ViewHolder holder;
		// Inflation, child lookup, sizing, margins, font sizes and colours happen only for a new
		// row; recycled rows keep them and only get new content below.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.li, parent, false);
			holder.icoFrame = (FrameLayout) convertView.findViewById(R.id.icoFrame);
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
			holder.imageLock = (ImageView) convertView.findViewById(R.id.imgLock);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
			holder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);
			holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
			// Heights, widths and margins come from named dimension resources resolved to pixels,
			// while text sizes use getDimens instead.
			holder.mainLayout.getLayoutParams().height = resources.getDimensPx("icosize_main");
			((ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_right"), 0);
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
			holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			holder.txtTitle.setTextColor(resources.getColor("liTitle"));
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtDescr.setTextColor(resources.getColor("liDescr"));
			holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
			holder.txtRate.setTextColor(resources.getColor("liDescr"));
			holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");
			// The holder is stored as the tag so the else branch can recover it when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtTitle.setText(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		holder.txtDescr.setText(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
		// The rate attribute names a drawable resource, while RATE2 holds the text shown beside
		// it.
		holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_RATE).toString()));
		holder.txtRate.setText(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_RATE2).toString());
		// Starts at alfaOff and switches to alfaOn only in the branches that show the lock
		// overlay.
		int alpha = AppSettings.alfaOff;
		// The lock type picks the overlay icon; locked items get a dimmed icon
		switch (lock) {
			case AppSettings.LOCK_BUY:
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
				holder.imageLock.setVisibility(View.VISIBLE);
				alpha = AppSettings.alfaOn;
				break;
			case AppSettings.LOCK_RATE:
				// The overlay shows only when the store ID equals the constant compared here and
				// the global isLocked flag is set.
				if ((mtools.getAppStoreID() == AppHelper.APPSTORE_AMAZON) & AppSettings.isLocked) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
					holder.imageLock.setVisibility(View.VISIBLE);
					alpha = AppSettings.alfaOn;
				} else {
					// Every branch that hides the overlay sets GONE explicitly, because a recycled
					// row may still show the overlay from the item it displayed before.
					holder.imageLock.setVisibility(View.GONE);
				}
				break;
			case AppSettings.LOCK_POLL:
				// Needs the survey flag from OnSurveyAvailableChange and a lock map entry equal to
				// LOCK_POLL. For example, with the flag true and this ID mapped to LOCK_VIDEO, the
				// overlay is hidden and alpha stays alfaOff.
				if ((isSurveyAvailable) && (mapLocks.containsKey(id)) && (mapLocks.get(id) == AppSettings.LOCK_POLL)) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_poll"));
					holder.imageLock.setVisibility(View.VISIBLE);
					alpha = AppSettings.alfaOn;
				} else {
					holder.imageLock.setVisibility(View.GONE);
				}
				break;
			case AppSettings.LOCK_VIDEO:
				// Same rule as the poll case, keyed on isVideoAvailable and LOCK_VIDEO.
				if ((isVideoAvailable) && (mapLocks.containsKey(id)) && (mapLocks.get(id) == AppSettings.LOCK_VIDEO)) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_video"));
					holder.imageLock.setVisibility(View.VISIBLE);
					alpha = AppSettings.alfaOn;
				} else {
					holder.imageLock.setVisibility(View.GONE);
				}
				break;
			case AppSettings.LOCK_NO:
				holder.imageLock.setVisibility(View.GONE);
				break;
			// Unknown lock values are treated like LOCK_NO.
			default:
				holder.imageLock.setVisibility(View.GONE);
				break;
		}
		// A missing image attribute throws NullPointerException from toString(); it and a file that
		// does not decode show the default icon.
		try {
			Bitmap icon = BitmapFactory.decodeFile(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
			if (icon != null) holder.imageView.setImageBitmap(icon);
			else holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			// Alpha is set on every path, since a recycled ImageView keeps the alpha from its
			// earlier row.
			holder.imageView.setAlpha(alpha);
		} catch (NullPointerException e) {
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			holder.imageView.setAlpha(alpha);
		}
		return convertView;
	}

	/**
	 * Only stores the flag; rows already drawn keep their overlay until getView runs for them
	 * again.
	 */
	public void OnVideoAvailableChange(boolean available) {
		isVideoAvailable = available;
	}
	public void OnSurveyAvailableChange(boolean available) {
		isSurveyAvailable = available;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		FrameLayout icoFrame;
		LinearLayout mainLayout;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		TextView txtTitle;
		TextView txtDescr;
		ImageView imageView;
		ImageView imageRate;
		ImageView imageLock;
		TextView txtRate;

	}
}
