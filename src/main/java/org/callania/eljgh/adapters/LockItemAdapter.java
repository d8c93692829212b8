/*
 * Binds a list of item maps to rows inflated from layout li, each showing an icon, a title, a
 * description and a badge for the item's lock type. The constructor loads seven colours from the
 * "Colors" preferences, a typeface from a font file and two helpers. getView inflates a row or
 * reuses it through a ViewHolder, then fills in the texts, the badge and the icon, and colours the
 * row by position mod 7. Video and survey badges depend on flags set by the AvailabilityListener
 * callbacks and on mapLocks, and only rows drawn after a flag changes show the new state.
 */
package org.callania.eljgh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.callania.eljgh.R;
import org.callania.eljgh.AppSettings;
import org.callania.eljgh.AppHelper;
import org.callania.eljgh.ResourceLoader;

public class LockItemAdapter extends SimpleAdapter implements AvailabilityListener {	
    /**
     * The same list handed to SimpleAdapter; getView reads lock type, ID, texts and image path
     * from each map by the AppSettings attribute keys.
     */
    private List<? extends Map<String, ?>> mData;
	private ResourceLoader resources;
	private AppHelper mtools;
	/**
	 * Always holds exactly seven entries, read from keys color1 to color7; a missing key yields 0,
	 * which is transparent black.
	 */
	ArrayList<Integer> colors;
	Typeface myTypeface;
	private Context context;
	/**
	 * Maps an item ID to the lock type currently required for it; consulted only for the poll and
	 * video badges.
	 */
	Map<Integer,Integer> mapLocks;
    boolean whiteBack = false;
    boolean isVideoAvailable = false;
    boolean isSurveyAvailable = false;

    public LockItemAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, Map<Integer,Integer> mapLocks, boolean whiteBack) {
		super(context, data, resource, from, to);
        this.mData = data;	
		this.context= context;
        this.mapLocks= mapLocks;
		resources = new ResourceLoader(context);
//========  получение цветов заголовков =========
		colors= new ArrayList<Integer>();
		// Colours are read once here, so preference changes made later are not seen by this
		// adapter instance.
		SharedPreferences settings= context.getSharedPreferences("Colors", Context.MODE_PRIVATE);
        colors.add(settings.getInt("color1", 0));
        colors.add(settings.getInt("color2", 0));
        colors.add(settings.getInt("color3", 0));
        colors.add(settings.getInt("color4", 0));
        colors.add(settings.getInt("color5", 0));
        colors.add(settings.getInt("color6", 0));
        colors.add(settings.getInt("color7", 0));
//==============  класс для получения информации о приложении =========
        mtools= new AppHelper(context);
//========   Шрифт для заголовков =============
        myTypeface = Typeface.createFromFile(new File(resources.extStore.getAbsolutePath() + "/res/drawable/font/BellGothicStd-Black.otf"));
        this.whiteBack = whiteBack;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
//======== получение данных для заполнения позиции =================== 	
		ViewHolder holder;
		// Both values go through toString and parseInt, so a missing key throws
		// NullPointerException and a non-numeric value throws NumberFormatException.
		int LockID=  Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_LOCK).toString());
		int ID=  Integer.parseInt(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_ID).toString());
		// Everything up to setTag runs only when a row is inflated; sizes, margins and fonts stay
		// with the view when it is recycled.
		if (convertView == null){
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView= inflater.inflate(R.layout.li, parent, false); 
			holder.icoFrame= (FrameLayout) convertView.findViewById(R.id.icoFrame);
			holder.textLayout= (LinearLayout) convertView.findViewById(R.id.textLayout);
			holder.rateLayout= (LinearLayout) convertView.findViewById(R.id.rateLayout);
			holder.imageView= (ImageView) convertView.findViewById(R.id.imgIco);
			holder.imageLock= (ImageView) convertView.findViewById(R.id.imgLock);
			holder.txtTitle= (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtDescr= (TextView) convertView.findViewById(R.id.txtDescr);
			holder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);
			holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
			holder.mainLayout= (LinearLayout) convertView.findViewById(R.id.mainLayout);
            
//===========  заполнение параметров для объектов ==============
			((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams()).setMargins(18, 0, 0, 0);
			((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams()).setMargins(0, 0, 8, 0);
			holder.imageView.getLayoutParams().height= resources.getDimensPx("icosize_main");
			holder.imageView.getLayoutParams().width= resources.getDimensPx("icosize_main");
			holder.imageLock.getLayoutParams().height= resources.getDimensPx("icosize_lock");
			holder.imageLock.getLayoutParams().width= resources.getDimensPx("icosize_lock");
			holder.mainLayout.getLayoutParams().height= resources.getDimensPx("icosize_main");
            ((ViewGroup.MarginLayoutParams)holder.mainLayout.getLayoutParams()).setMargins(8, 0, 0, 0);
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTypeface(myTypeface);
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTypeface(myTypeface);
            holder.imageRate.getLayoutParams().height= resources.getDimensPx("icosize_lock");
            // The rate text is hidden on every row; only the rate image is ever shown.
            holder.txtRate.setVisibility(View.GONE);	
//===========  Создание параметров для заполнения фоновых изображений
			RoundRectShape rect= new RoundRectShape(new float[]{30,30, 30, 30, 30,30, 30, 30}, null, null);
            final ShapeDrawable bg= new ShapeDrawable(rect);
			final ShapeDrawable bg_white= new ShapeDrawable(rect);
			bg_white.getPaint().setColor(0xffffffff);
			// the seven stored colours repeat down the list
			bg.getPaint().setColor(colors.get(position%7));
			
//===========  Заполнение фона   ========================
			if (whiteBack) {
				holder.icoFrame.setBackgroundDrawable(bg_white);
			}else{
				holder.icoFrame.setBackgroundDrawable(bg);
			}
			holder.mainLayout.setBackgroundDrawable(bg);
//===========  Задание цвета текста           ========================	
			int red= android.graphics.Color.red(colors.get(position%7))-125;
			if (red < 0) red=0;			
			int blue= android.graphics.Color.blue(colors.get(position%7))-125;
			if (blue < 0) blue = 0;		
			int green= android.graphics.Color.green(colors.get(position%7))-125;
			if (green < 0) green = 0;
			int Color= android.graphics.Color.argb(255, red, green, blue);
			holder.txtTitle.setTextColor(Color);
			holder.txtDescr.setTextColor(Color);
            // The holder is stored as the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
		}else{
            holder = (ViewHolder) convertView.getTag();
		}	
//==========  Приравнивание текстовых полей ================
		holder.txtTitle.setText(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
		holder.txtDescr.setText(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
        // Applied to the icon whichever branch below sets it.
        int alfa= AppSettings.alfaOff;
//==========  Заполнение кнопки	
		switch (LockID) { 			
			case AppSettings.LOCK_NO:{
                holder.imageRate.setVisibility(View.GONE);
                break;
            }
			case AppSettings.LOCK_RATE:{
				// Type 1 shows the rate badge only when getAppStoreID() returns 2 and
				// AppSettings.isLocked is set.
				if (mtools.getAppStoreID()== AppHelper.APPSTORE_AMAZON & AppSettings.isLocked){
                    holder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_rate"));					
                    holder.imageRate.setVisibility(View.VISIBLE);
                } else {
					holder.imageRate.setVisibility(View.GONE);
				}
				break;
			}     
			case AppSettings.LOCK_BUY: {
				// A buy lock always shows its badge, with no availability check.
				holder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_buy"));	
                holder.imageRate.setVisibility(View.VISIBLE);	
				break;
			}    
			case AppSettings.LOCK_POLL: {
				// The poll badge appears only when surveys are reported available and mapLocks
				// still lists this ID as a poll lock; otherwise it is hidden.
				if (isSurveyAvailable && mapLocks.containsKey(ID))  {
					if (mapLocks.get(ID)== AppSettings.LOCK_POLL){
						holder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_poll"));	
                        holder.imageRate.setVisibility(View.VISIBLE);	
					} else {
						holder.imageRate.setVisibility(View.GONE);
					}
				} else {
					holder.imageRate.setVisibility(View.GONE);
				}
				break;
			} 
			case AppSettings.LOCK_VIDEO: {
				// Same rule as the poll case, gated by the video flag and a LOCK_VIDEO entry in
				// mapLocks.
				if (isVideoAvailable && mapLocks.containsKey(ID))  {
					if (mapLocks.get(ID)== AppSettings.LOCK_VIDEO){
                        holder.imageRate.setImageDrawable(resources.getDrawable("ico_lock_video"));
                        holder.imageRate.setVisibility(View.VISIBLE);
					}else{
						holder.imageRate.setVisibility(View.GONE);
					}
				} else {
                    holder.imageRate.setVisibility(View.GONE);
				}
				break;
			}
            default: 
                holder.imageRate.setVisibility(View.GONE);
			
		}
//==========  Заполнение изображения	
		try{
			// decodeFile returns null for a missing or undecodable file, which falls back to the
			// default icon.
			Bitmap icon = BitmapFactory.decodeFile(mData.get(position).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
			if (icon != null) holder.imageView.setImageBitmap(icon);
			else holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
            holder.imageView.setAlpha(alfa);
		}catch(NullPointerException ex){
			holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
			holder.imageView.setAlpha(alfa);
		}
//===========  Создание параметров для заполнения фоновых изображений   ===============
		RoundRectShape rect= new RoundRectShape(new float[]{30,30, 30, 30, 30,30, 30, 30}, null, null);
		final ShapeDrawable bg= new ShapeDrawable(rect);
        final ShapeDrawable bg_white= new ShapeDrawable(rect);
        bg_white.getPaint().setColor(0xffffffff);
        bg.getPaint().setColor(colors.get(position%7));
//===========  Заполнение фона ==========================
		if (!whiteBack) {
			holder.icoFrame.setBackgroundDrawable(bg);
		}
		holder.mainLayout.setBackgroundDrawable(bg);
//===========  Задание цвета текста           ========================	
		int red= android.graphics.Color.red(colors.get(position%7))-125;	
		if (red < 0) red=0;
		int blue= android.graphics.Color.blue(colors.get(position%7))-125;
		if (blue < 0) blue = 0;
		int green= android.graphics.Color.green(colors.get(position%7))-125;
        if (green < 0) green = 0;
		int Color= android.graphics.Color.argb(255, red, green, blue);
		holder.txtTitle.setTextColor(Color);
		holder.txtDescr.setTextColor(Color);
		return convertView;	
	}
    
    @Override
    public void OnVideoAvailableChange(boolean isVideoAvailable) {
    	// Only stores the flag; rows already on screen keep their badge until getView runs for
    	// them again.
    	this.isVideoAvailable= isVideoAvailable;
    }

    @Override
    public void OnSurveyAvailableChange(boolean isSurveyAvailable) {
    	// Same as the video callback: stored for later getView calls, no redraw triggered here.
    	this.isSurveyAvailable= isSurveyAvailable;
    }
	
	/**
	 * Caches the row's child views so getView looks them up once per inflated row.
	 */
	static class ViewHolder {
		ImageView imageView;
		ImageView imageLock;
		LinearLayout textLayout;
		LinearLayout rateLayout;
		FrameLayout icoFrame;
		LinearLayout mainLayout;
		ImageView imageRate;
		TextView txtRate;
		TextView txtTitle;
		TextView txtDescr;
	}
}
