/*
 * Feeds an expandable list with categories as groups and their items as children, each stored as a
 * map of attributes. Entries whose hide attribute parses as true are skipped, so every visible
 * position is first mapped to a real list index by getGroupeID and getLessonID, and only then used
 * for data lookups, ids and colours. The two view methods share one row layout and cache its
 * widgets in a ViewHolder; fixed styling is applied once, when a row is inflated. Per-entry
 * content is set on every bind: a background colour picked from seven stored colours by real
 * category index, a darker text colour derived from it, and icons loaded from files or by drawable
 * name. Every map must hold each attribute key read here with a non-null value, since every value
 * is read through toString.
 */
package org.callania.eljgh.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.callania.eljgh.R;
import org.callania.eljgh.AppSettings;
import org.callania.eljgh.ResourceLoader;

/**
 * Holds two parallel structures: catData has one attribute map per category, and data has one item
 * list per category in the same order, so a real category index addresses both.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Outer index is the real category index, inner index is the real item index. Hidden entries
     * stay in these lists and are filtered only when counting and mapping positions.
     */
    private ArrayList<ArrayList<Map<String, Object>>> data;
    private ArrayList<Map<String, Object>> catData;
    private Context context;
    private ResourceLoader resources;
    /**
     * Overwritten by every getGroupCount and getChildrenCount call, so it reflects only the most
     * recent count: true if that list had at least one hidden entry.
     */
    boolean searchMode = false; //режим поиска
    /**
     * Loaded once in the constructor and shared by the title and description of every group and
     * child row.
     */
    Typeface myTypeface;
    
    // цвета для рисования разделов
    ArrayList<Integer> colors;
    
    /*
     * Конструктор
     */
    public CategoryExpandableAdapter(Context context,
    		ArrayList<ArrayList<Map<String, Object>>> data, 
    		ArrayList<Map<String, Object>> catData 
    ) {
        super();
        this.data = data;
        this.catData = catData;
        this.context = context;
        // Supplies dimension values, drawables by name and the external storage root used for the
        // font path.
        resources = new ResourceLoader(context);

        //получаем цвета из SharedPreferences
        
        colors = new ArrayList<Integer>();
        // Seven colours are read from private preferences. A missing key yields 0, which is fully
        // transparent black, and the derived text colour for it is opaque black.
        SharedPreferences settings = context.getSharedPreferences("Colors", Context.MODE_PRIVATE); 
        colors.add(settings.getInt("color1", 0));
        colors.add(settings.getInt("color2", 0));
        colors.add(settings.getInt("color3", 0));
        colors.add(settings.getInt("color4", 0));
        colors.add(settings.getInt("color5", 0));
        colors.add(settings.getInt("color6", 0));
        colors.add(settings.getInt("color7", 0));
        
        // The font is read from the res/drawable/font folder under the ResourceLoader's external
        // store path, not from packaged assets.
        myTypeface = Typeface.createFromFile(new File(resources.extStore.getAbsolutePath() + "/res/drawable/font/BellGothicStd-Black.otf"));
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
    	// Counts only categories not flagged hidden. For example, hide flags of false, true, false
    	// give 2 groups and set searchMode to true.
    	int tmp = 0;
    	for (Map<String, Object> s : catData)
			if (!Boolean.parseBoolean(s.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) tmp++;
		
		if (tmp < catData.size()) searchMode = true;
		else searchMode = false;
        return tmp;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
    	int tmp = 0;
    	// The visible group position is mapped to its real category first; then that category's
    	// visible items are counted the same way.
    	for (Map<String, Object> s : data.get((getGroupeID(groupPosition))))
			if (!Boolean.parseBoolean(s.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) tmp++;
			
		if (tmp < data.get((getGroupeID(groupPosition))).size()) searchMode = true;
		else searchMode = false;
        
        return tmp;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole item list of the real category, not its catData map.
        return data.get(getGroupeID(groupPosition));
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int gPosition = getGroupeID(groupPosition);
        return data.get(gPosition).get(getLessonID(childPosition, gPosition));
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are real indexes, so a category keeps its id when filtering hides others in front of
        // it.
        return getGroupeID(groupPosition);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the real item index inside its real category, so ids repeat across
        // different categories.
        return getLessonID(childPosition, getGroupeID(groupPosition));
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Valid only because the ids above come from real indexes rather than visible positions.
        return true;
    }
    
    /**
     * Maps a visible group position to a real category index. tmp counts visible entries seen so
     * far, starting at -1, and the first index where it reaches the position is returned. For hide
     * flags true, false, false and position 1: at i=0 tmp stays -1, at i=1 it becomes 0, and at
     * i=2 it becomes 1, so 2 is returned. A position beyond the visible count falls through and is
     * returned unchanged.
     */
    public int getGroupeID(int groupPosition) {
    	int tmp = -1;
    	for (int i = 0; i < catData.size(); i++ ){
			if (!Boolean.parseBoolean(catData.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) tmp++;
			if (tmp == groupPosition) return i;
    	}
    	return groupPosition;
    }
    
    /**
     * Same mapping as getGroupeID, but over one category's items. The second parameter must
     * already be a real category index, as every caller passes the result of getGroupeID.
     */
    public int getLessonID(int lessonPosition, int groupPosition) {
    	int tmp = -1;

    	for (int i = 0; i < data.get(groupPosition).size(); i++ ){
			if (!Boolean.parseBoolean(data.get(groupPosition).get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) tmp++;
			if (tmp == lessonPosition) return i;
    	}
		return lessonPosition;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view
     * .View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // выбираем раздел
        int gPosition = getGroupeID(groupPosition);
    	
        // проверяем, не создавалась ли уже view для данного элемента
        if (convertView == null) {
        	// создаем холдер
        	ViewHolder holder = new ViewHolder();
        	
        	//грузим расширение
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group styling below runs only for freshly inflated rows; recycled rows keep it, and
            // only the per-bind settings after this block change.
            convertView = inflater.inflate(R.layout.li_main, null);
            
            // инициализируем
            holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
            
            // Задаем стили
            ((ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.txtTitle.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.imageLoaded.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_left"), 0);
            holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
            holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
        
            holder.txtTitle.setTypeface(myTypeface);
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTypeface(myTypeface);
            // Groups never show a description or progress bar, so both are hidden once at
            // inflation.
            holder.txtDescr.setVisibility(View.GONE);
            

            holder.progressBar.setVisibility(View.GONE);
            
            // The tag lets later binds fetch cached widgets instead of searching the view tree
            // again.
            convertView.setTag(holder);
        }
        
        // добавляем ссылку
        ViewHolder holder = (ViewHolder) convertView.getTag();
        
        //задаем высоту
        int bottom_margin;
        // These margins are raw pixel values, not dimension resources. An expanded group gets a 4
        // px bottom gap above its children.
        if (isExpanded) bottom_margin=4; else bottom_margin=0;
    	((ViewGroup.MarginLayoutParams) holder.liMainLayout.getLayoutParams()).setMargins(8, 4, 8, bottom_margin);
    	
    	// Задаем цвет фона
        RoundRectShape shape;
        // Задаем скругление элементу
          shape = new RoundRectShape(new float[] {30f, 30f,
                  30f, 30f,
                  30f, 30f,
                  30f, 30f},
                  null, null);
        
        
        // A group uses all four rounded corners, each with a 30 px radius in x and y.
        ShapeDrawable draw = new ShapeDrawable(shape);
        // The colour cycles by real category index, so hiding categories does not change a
        // category's colour. Real category 9 uses index 2, the colour stored under color3.
        draw.getPaint().setColor(colors.get(gPosition%7));
        
      //задаем фоны
        holder.liMainLayout.setBackgroundDrawable(draw);
        
      //задаем цвет текста
      //отнимаем от цвета текста и фона 125, чтобы получить цвет для текста
        int red = Color.red(colors.get(gPosition%7));
        // Each channel is darkened by 125 and clamped at 0, and alpha is forced to 255. A
        // background of (200, 100, 250) gives text (75, 0, 125).
        red -= 125; if (red<0) red = 0;
        int blue = Color.blue(colors.get(gPosition%7));
        blue -= 125; if (blue<0) blue = 0;
        int green = Color.green(colors.get(gPosition%7));
        green -= 125; if (green<0) green = 0;
        int textColor = Color.argb(255, red, green, blue);
        
        // присваиваем полученный цвет   
      holder.txtTitle.setTextColor(textColor);
      holder.txtDescr.setTextColor(textColor);
      
        // The image attribute is a file path. If no file exists there, the default icon is shown
        // instead.
        File imgFile = new  File(catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        if(imgFile.exists()){ 
        	Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imageView.setImageBitmap(myBitmap); 
        } else {
        	holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }
        
        // The arrow drawable follows the expanded state and is reset on every bind, so recycled
        // rows never keep a stale arrow.
        if (isExpanded) {
        	holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up"));
        } else {
        	holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn"));
        }
    	        
        // добавляем статус
        String tmp = catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
        // An empty status hides the icon. Any other value is used as a drawable name resolved
        // through ResourceLoader.
        if (tmp.equals("")) {
        	holder.imageStatus.setVisibility(View.GONE);
        } else {
        	holder.imageStatus.setVisibility(View.VISIBLE);
        	holder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
        }
        
        //Название
        holder.txtTitle.setText(catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
     * android.view.View, android.view.ViewGroup)
     */
	@Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    	// выбираем раздел и позицию элемента в нем
        int gPosition = getGroupeID(groupPosition);
        // lPosition is the real item index within the real category, and all data lookups below
        // use it.
        int lPosition = getLessonID(childPosition, gPosition);
    	
        // проверяем, не создавалась ли уже view для данного элемента
        if (convertView == null) {
        	// создаем холдер
        	ViewHolder holder = new ViewHolder();
        	
        	//грузим расширение
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_main, null);
            
            // инициализируем
            holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
            
            // Задаем стили
            ((ViewGroup.MarginLayoutParams) holder.liMainLayout.getLayoutParams()).setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_right"), 0);
            ((ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.txtTitle.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.txtDescr.getLayoutParams()).setMargins(resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.imageLoaded.getLayoutParams()).setMargins(0, 0, resources.getDimensPx("layout_margin_left"), 0);
            holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
            holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTypeface(myTypeface);
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTypeface(myTypeface);
            ((ViewGroup.MarginLayoutParams) holder.progressBar.getLayoutParams()).setMargins(resources.getDimensPx("icosize_status"), 0, resources.getDimensPx("layout_margin_right"), 0);
            
            convertView.setTag(holder);
        }
        
        // добавляем ссылку
        ViewHolder holder = (ViewHolder) convertView.getTag();
    	
    	// Задаем цвет фона
        RoundRectShape shape;
        // Задаем скругление верхним элементам
        if (childPosition == 0) {
          // The radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
          // corners. Only the top corners are rounded here. This branch is checked first, so the
          // first visible child never gets bottom rounding, even if it is also the last.
          shape = new RoundRectShape(new float[] {30f, 30f,
                  30f, 30f,
                  0f, 0f,
                  0f, 0f},
                  null, null);
        }
        // Задаем скругление нижним элементам
        else if (isLastChild) {
            // Used for the last child only when it is not also the first child.
            shape = new RoundRectShape(new float[] {0f, 0f,
                    0f, 0f,
                    30f, 30f,
                    30f, 30f},
                    null, null);
        } else {
        	// Null radii give a plain rectangle, so middle children join the rounded first and
        	// last rows into one block.
        	shape = new RoundRectShape(null,null,null);
        }
        
        ShapeDrawable draw = new ShapeDrawable(shape);
        // Children share their group's colour, chosen by the same real category index.
        draw.getPaint().setColor(colors.get(gPosition%7));
        
      //задаем фоны
        holder.liMainLayout.setBackgroundDrawable(draw);
        
      //задаем цвет текста
      //отнимаем от цвета текста и фона 125, чтобы получить цвет для текста
        int red = Color.red(colors.get(gPosition%7));
        red -= 125; if (red<0) red = 0;
        int blue = Color.blue(colors.get(gPosition%7));
        blue -= 125; if (blue<0) blue = 0;
        int green = Color.green(colors.get(gPosition%7));
        green -= 125; if (green<0) green = 0;
        int textColor = Color.argb(255, red, green, blue);
        
        // присваиваем полученный цвет   
      holder.txtTitle.setTextColor(textColor);
      holder.txtDescr.setTextColor(textColor);
      
        File imgFile = new  File(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        if(imgFile.exists()){
        	Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imageView.setImageBitmap(myBitmap); 
        } else {
        	holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }
        
        // Set visible on every bind, because the description is part of every child's content.
        holder.txtDescr.setVisibility(View.VISIBLE);
        
        //Название и описание
        holder.txtTitle.setText(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        // The second text attribute supplies the child's description line.
        holder.txtDescr.setText(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
        // Same status rule as for groups: an empty string hides the icon, and any other value is a
        // drawable name.
        String tmp = data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
        if (tmp.equals("")) {
      		holder.imageStatus.setVisibility(View.GONE);
        } else {
        	holder.imageStatus.setVisibility(View.VISIBLE);
        	holder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
        }
        
         //Картинка загрузки
        tmp = data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADED).toString();
        // The loaded attribute works the same way: an empty string hides the indicator, and any
        // other value is a drawable name.
        if (tmp.equals("")) {
        	holder.imageLoaded.setVisibility(View.GONE);
        } else {
        	holder.imageLoaded.setVisibility(View.VISIBLE);
        	holder.imageLoaded.setImageDrawable(resources.getDrawable(tmp));
        }
        
        // The progress bar shows only while the loading flag parses as true. The progress
        // attribute must then be integer text, or parseInt throws.
        if (Boolean.parseBoolean(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString())) {
        	holder.progressBar.setVisibility(View.VISIBLE);
        	holder.progressBar.setProgress(Integer.parseInt(data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_PROGRESS).toString()));
        } else {
        	holder.progressBar.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, whether or not it is loading.
        return true;
    }
    
    /** Class - holder
    * Used to optimize list performance
    * */
    static class ViewHolder {
        /**
         * Filled once per inflated row and stored as the view's tag. Group and child rows use the
         * same set of widgets.
         */
        LinearLayout liMainLayout;
        LinearLayout textLayout;
        LinearLayout rateLayout;
        ImageView imageView;
        ImageView imageStatus;
        ImageView imageLoaded;
        TextView txtTitle;
        TextView txtDescr;
        ProgressBar progressBar;
    	
    	} 
}
