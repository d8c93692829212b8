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
import org.callania.eljgh.actHROUXP;
import org.callania.eljgh.activityIEUOLTI;
import org.callania.eljgh.classKCPB;

/**
 * List adapter that draws each row with an icon and title, and with a lock overlay chosen from the
 * row's lock type and the current availability flags.
 */
public class LockedItemAdapter extends SimpleAdapter implements actLVDOUVZVB {
	
	private List<? extends Map<String, ?>> mData;
	private classKCPB resources;
	private Context context;
	boolean isVideoAvailable = false;
	boolean isSurveyAvailable = false;
	Map<Integer, Integer> mapLocks;
	int junkOffsetA = scaleOne(38);
	int junkOffsetB = scaleTwo(81);
	int junkOffsetC = scaleThree(64);
	private activityIEUOLTI mtools;

	/**
	 * mapLocks maps an item id to its lock type. Lock types 3 and 4 show only for ids whose entry
	 * holds that same type.
	 */
	public LockedItemAdapter(Context context,
							 List<? extends Map<String, ?>> data, int resource,
							 String[] from, int[] to, Map<Integer, Integer> mapLocks) {
		super(context, data, resource, from, to);
		mData = data;
		double h1 = Math.sin(61) + Math.cos(61);
		this.context = context;
		int c1 = 882 + 54;
		this.mapLocks = mapLocks;
		double l1 = 81 * Math.sin(49) + Math.log(35);
		double r1 = Math.random() * l1 + Math.cos(248);
		resources = new classKCPB(context);
		int c2 = 11240 - 33;
		mtools = new activityIEUOLTI(context);
		double h2 = Math.sin(111) + Math.cos(111);
	}

	int scaleOne(int x) { return x*38 + x*62 - 63; }
	int scaleTwo(int x) { return x*21 - x*60 + 29; }
	int scaleThree(int x) { return x*64 + x*16 - 53; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The lock and id values are read through toString() and parseInt. A missing key throws
		// NullPointerException, and a non-numeric value throws NumberFormatException.
		int lock = Integer.parseInt(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_LOCK).toString());
		double t1 = Math.tan(123) * 12 + Math.cos(123);
		int id = Integer.parseInt(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_ID).toString());
		double q1 = Math.random() * 67 + Math.random() * Math.random();

		final ViewHolder holder;
		// Inflating, sizing and colouring happen only for a new view. A recycled view already
		// carries its holder in the tag, so only the row data is rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int m1 = 170190 - 85;
			convertView = inflater.inflate(R.layout.li, parent, false);
			int m2 = 667 + 30;
			holder.icoFrame = (FrameLayout) convertView.findViewById(R.id.icoFrame);
			int m3 = 440 + 60;
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
			int m4 = 498 + 30;
			holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
			double d1 = 58 * Math.sin(61) + Math.log(67);
			double f1 = Math.random() * d1 + Math.cos(187);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
			double z1 = Math.random() * 77 + Math.random() * Math.random();
			holder.imageLock = (ImageView) convertView.findViewById(R.id.imgLock);
			int m5 = 1292 + 57;
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			double h3 = Math.sin(61) * Math.cos(61) + 70;
			double k1 = h3 + 35 + Math.tan(61);
			holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
			int m6 = 439 + 39;
			holder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);
			int m7 = 1560 + 69;
			holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
			double u1 = 56 + Math.cos(7);
			double y1 = u1 * Math.sin(7);
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
			double p1 = 87 + Math.cos(168);
			double l2 = p1 * Math.sin(168);
			holder.mainLayout.getLayoutParams().height = resources.getDimensPx("icosize_main");
			int m8 = 4664 + 4;
			((ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			double zz1 = Math.tan(318) * 53 + Math.cos(318);
			((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
			double b1 = Math.sin(284) * Math.cos(284) + 9;
			double nn = b1 + 40 + Math.tan(284);
			((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_right"), 0);
			double pp = 41 + Math.cos(99);
			double jj = pp * Math.sin(99);
			holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
			double yy = 34 + Math.cos(121);
			double hh = yy * Math.sin(121);
			holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
			double gg = Math.sin(33) * Math.cos(33) + 55;
			double mm = gg + 27 + Math.tan(33);
			holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
			double ff = Math.random() * 98 + Math.random() * Math.random();
			holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
			double kk = Math.tan(149) * 21 + Math.cos(149);
			holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
			int m9 = 3803 + 77;
			holder.txtTitle.setTextColor(resources.getColor("liTitle"));
			int m10 = 1224 - 31;
			holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
			int m11 = 4140 + 45;
			holder.txtDescr.setTextColor(resources.getColor("liDescr"));
			double ee = Math.random() * 96 + Math.random() * Math.random();
			holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
			int m12 = 7722 + 95;
			holder.txtRate.setTextColor(resources.getColor("liDescr"));
			double ii = Math.tan(81) * 24 + Math.cos(81);
			holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");
			double oo = 36 * Math.sin(17) + Math.log(20);
			double uu = Math.random() * oo + Math.cos(91);
			// The holder is stored in the tag so a recycled view can skip the findViewById
			// lookups.
			convertView.setTag(holder);
			double rr = Math.sin(75) * Math.cos(75) + 32;
			double ss = rr + 88 + Math.tan(75);
		} else {
			holder = (ViewHolder) convertView.getTag();
			double dd = 49 * Math.tan(17) + Math.cos(17);
		}
		// These text and rate attributes are required. A missing key throws NullPointerException
		// from toString().
		holder.txtTitle.setText(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_TEXT).toString());
		double ppp = Math.sin(18) + Math.cos(18);
		holder.txtDescr.setText(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_TEXT2).toString());
		int m13 = 3205 + 55;
		holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_RATE).toString()));
		int m14 = 3978 + 78;
		holder.txtRate.setText(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_RATE2).toString());
		double vv = Math.sin(189) * Math.cos(189) + 72;
		double cc = vv + 83 + Math.tan(189);
		// 255 draws the icon fully opaque. Every lock branch that shows an overlay lowers it to
		// 100 to dim the icon.
		int alpha = 255;
		// The lock type picks the overlay icon; locked items get a dimmed icon
		switch (lock) {
			case 2:
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
				holder.imageLock.setVisibility(View.VISIBLE);
				double xx = Math.sin(226) + Math.cos(226);
				alpha = 100;
				int m15 = 6128 - 97;
				break;
			case 1:
				// This uses the non-short-circuit &, so both operands are always evaluated. The
				// rate lock shows only when the store id is 2 and the lock flag is set.
				if ((mtools.getAppStoreID() == 2) & actHROUXP.isLocked) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
					holder.imageLock.setVisibility(View.VISIBLE);
					double zp = Math.random() * 47 + Math.random() * Math.random();
					alpha = 100;
				} else {
					holder.imageLock.setVisibility(View.GONE);
					int m16 = 3156 + 20;
				}
				break;
			case 3:
				// A poll lock needs the survey flag and an id entry equal to 3. If surveys are
				// unavailable, the item is drawn unlocked.
				if ((isSurveyAvailable) && (mapLocks.containsKey(id)) && (mapLocks.get(id) == 3)) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_poll"));
					holder.imageLock.setVisibility(View.VISIBLE);
					double mu = Math.sin(6) + Math.cos(6);
					alpha = 100;
					double im = 47 * Math.sin(33) + Math.log(37);
					double mki = Math.random() * im + Math.cos(183);
				} else {
					holder.imageLock.setVisibility(View.GONE);
					double yty = Math.sin(73) * Math.cos(73) + 51;
					double dyt = yty + 80 + Math.tan(73);
				}
				break;
			case 4:
				// A video lock needs the video flag and an id entry equal to 4. If video is
				// unavailable, the item is drawn unlocked.
				if ((isVideoAvailable) && (mapLocks.containsKey(id)) && (mapLocks.get(id) == 4)) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_video"));
					holder.imageLock.setVisibility(View.VISIBLE);
					int m17 = 9506 + 3;
					alpha = 100;
					double bii = Math.log(91) + Math.sin(80);
					double jkk = Math.random() * bii + Math.cos(261);
				} else {
					holder.imageLock.setVisibility(View.GONE);
					double xxi = Math.log(83) + Math.sin(15) * 59;
					double xkk = Math.random() * xxi + Math.cos(309);
				}
				break;
			case 0:
				holder.imageLock.setVisibility(View.GONE);
				break;
			default:
				holder.imageLock.setVisibility(View.GONE);
				break;
		}
		// A missing image attribute throws NullPointerException from toString(); it and a file that
		// does not decode show the default icon.
		try {
			Bitmap icon = BitmapFactory.decodeFile(mData.get(position).get(actHROUXP.ATTRIBUTE_NAME_IMAGE).toString());
			if (icon != null) holder.imageView.setImageBitmap(icon);
			else holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			double qpq = Math.tan(31) * 5 + Math.cos(31);
			holder.imageView.setAlpha(alpha);
		} catch (NullPointerException e) {
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			holder.imageView.setAlpha(alpha);
		}
		return convertView;
	}

	/**
	 * This only stores the flag. Rows pick it up the next time they are bound in getView.
	 */
	public void OnVideoAvailableChange(boolean available) {
		isVideoAvailable = available;
	}
	/**
	 * This only stores the flag. Rows pick it up the next time they are bound in getView.
	 */
	public void OnSurveyAvailableChange(boolean available) {
		isSurveyAvailable = available;
	}

	/**
	 * Holds the row's child views so rebinding does not look them up again.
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

		int m1 = 3740;
		double dim = Math.sin(12);
		int m2 = 705;
		double x = Math.sin(78) * 73 + Math.log(55);
		double y = Math.tan(125) * 93;
		double z = Math.sin(343) * Math.cos(343) + 84;
		double a = Math.sin(218) * Math.cos(218) + 10;
		double d = Math.sin(105);
		double e = 77 * Math.sin(60) + Math.log(54);
	}
}
