package org.callania.eljgh.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * Adapter for a two-level list: each group row comes from one catData entry, and its lessons come
 * from the data list at the same index. Entries whose hide attribute parses as true are left out,
 * so visible positions must be mapped back to list indexes before any lookup.
 */
public class LessonExpandableListAdapter extends BaseExpandableListAdapter{

    /**
     * Caches the child views of one inflated li_main row so that recycled rows skip findViewById.
     * Group rows and lesson rows both use this holder and the same layout.
     */
    static class ViewHolder {
        LinearLayout textLayout;
        LinearLayout rateLayout;
        LinearLayout liMainLayout;
        ImageView imageView;
        ImageView imageStatus;
        TextView txtTitle;
        TextView txtDescr;
        ImageView imageLoaded;
        ProgressBar progressBar;
    }

    private ResourceLoader resources;
    boolean searchMode = false;

    private Context context;
    private ArrayList<ArrayList<Map<String, Object>>> data;
    private ArrayList<Map<String, Object>> catData;

    /**
     * Keeps the caller's list references. Hidden flags and other attributes are read again on
     * every count and bind, so changes to the maps show up on the next redraw.
     */
    public LessonExpandableListAdapter(Context context, ArrayList<ArrayList<Map<String, Object>>> data, ArrayList<Map<String, Object>> catData){
        this.data = data;
        this.catData = catData;
        this.context = context;
        resources = new ResourceLoader(context);
    }



    @Override
    public int getGroupCount() {
        int counter = 0;
        // Every category map must hold a non-null hide value, or toString throws.
        // Boolean.parseBoolean is true only for "true", ignoring case, so any other text counts as
        // visible.
        for (Map<String, Object> m : this.catData) if (!Boolean.parseBoolean(m.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) counter++;
        // searchMode turns on as soon as any category is hidden.
        if (counter < catData.size())this.searchMode = true;
        else {
            this.searchMode = false;
        }
        return counter;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int counter = 0;
        // groupPosition is a visible position and is mapped to its catData index before the
        // lessons are counted.
        for (Map<String, Object> m : this.data.get(this.getGroupeID(groupPosition))) if (!Boolean.parseBoolean(m.get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) counter++;
        // searchMode is left to getGroupCount, so it follows the hidden categories alone
        if (counter == this.data.get(this.getGroupeID(groupPosition)).size()) {
        }
        return counter;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.data.get(this.getGroupeID(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        int gPosition = this.getGroupeID(groupPosition);
        return this.data.get(gPosition).get(this.getLessonID(childPosition, gPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return this.getGroupeID(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return this.getLessonID(childPosition, this.getGroupeID(groupPosition));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // Maps a visible group position to its index in catData, skipping hidden groups
    public int getGroupeID(int groupPosition){
        int counter = -1;

        for (int i = 0; i < this.catData.size(); i++){
            if (!Boolean.parseBoolean(this.catData.get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) counter++;
            if (counter == groupPosition) return i;
        }
        // If there are fewer visible entries than the position needs, the position comes back
        // unchanged.
        return groupPosition;
    }

    // Maps a visible lesson position to its index within the group, skipping hidden lessons
    public int getLessonID(int lessonPosition, int groupPosition){

        int counter = -1;
        for (int i = 0; i < this.data.get(groupPosition).size(); i++){
            if (!Boolean.parseBoolean(this.data.get(groupPosition).get(i).get(AppSettings.ATTRIBUTE_NAME_HIDE).toString())) counter++;
            if (counter == lessonPosition)return i;
        }
        return lessonPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // All later lookups in catData use the mapped index. Using groupPosition directly would
        // show the wrong category once any category is hidden.
        int gPosition = getGroupeID(groupPosition);
        ViewHolder holder;

        // Styling is applied only when a row is first inflated. Everything that changes per item
        // is set again below, on every call, because rows are recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_main, null);
            holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
            ((ViewGroup.MarginLayoutParams) holder.liMainLayout.getLayoutParams()).setMargins(
                    resources.getDimensPx("layout_margin_left"), 0,
                    resources.getDimensPx("layout_margin_left"), 0);
            ((ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams()).setMargins(
                    resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.txtTitle.getLayoutParams()).setMargins(
                    resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
            holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTextColor(resources.getColor("liTitle"));
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTextColor(resources.getColor("liDescr"));
            // Group rows never show a description.
            holder.txtDescr.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File imgFile = new File(this.catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        // The image is decoded from the file on every bind. A missing file falls back to the
        // default icon. If decoding fails, decodeFile returns null and the image is cleared.
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imageView.setImageBitmap(myBitmap);
        }else{
            holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }

        // The arrow drawable follows the expanded state.
        if (isExpanded) holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_up"));
        else {
            holder.imageLoaded.setImageDrawable(resources.getDrawable("cat_dn"));
        }

        String tmp = this.catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
        // The status value is a drawable name. An empty value, or any hidden category, hides the
        // status icon.
        if (tmp.equals("") || this.searchMode) {
            holder.imageStatus.setVisibility(View.GONE);
        }else {
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
        }
        holder.txtTitle.setText(this.catData.get(gPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The group position is mapped first, because getLessonID needs the data index and not the
        // visible position.
        int gPosition = getGroupeID(groupPosition);
        int lPosition = getLessonID(childPosition, gPosition);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.li_main, null);
            holder.liMainLayout = (LinearLayout) convertView.findViewById(R.id.li_main_layout);
            holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
            holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
            holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
            holder.imageLoaded = (ImageView) convertView.findViewById(R.id.imgLoaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_progress);
            ((ViewGroup.MarginLayoutParams) holder.liMainLayout.getLayoutParams()).setMargins(
                    resources.getDimensPx("icosize_status"), 0,
                    resources.getDimensPx("layout_margin_right"), 0);
            ((ViewGroup.MarginLayoutParams) holder.imageView.getLayoutParams()).setMargins(
                    resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.txtTitle.getLayoutParams()).setMargins(
                    resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) holder.txtDescr.getLayoutParams()).setMargins(
                    resources.getDimensPx("layout_margin_left"), 0, 0, 0);
            holder.imageStatus.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.imageStatus.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
            holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
            holder.imageLoaded.getLayoutParams().height = resources.getDimensPx("icosize_status");
            holder.imageLoaded.getLayoutParams().width = resources.getDimensPx("icosize_status");
            holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
            holder.txtDescr.setTextColor(resources.getColor("liDescr"));
            holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
            holder.txtTitle.setTextColor(resources.getColor("liTitle"));
            ((ViewGroup.MarginLayoutParams) holder.progressBar.getLayoutParams()).setMargins(
                    resources.getDimensPx("icosize_status") + 10, 0,
                    resources.getDimensPx("layout_margin_right") +10, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        File imgFile = new File(this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE).toString());
        if(imgFile.exists()){
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            holder.imageView.setImageBitmap(myBitmap);
        }else{
            holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
        }
        holder.txtTitle.setText(this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT).toString());
        holder.txtDescr.setText(this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_TEXT2).toString());
        // An empty status name hides the icon. Any other value must name a drawable known to
        // resources.
        String tmp = this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_IMAGE_STATUS).toString();
        if (tmp.equals("")) holder.imageStatus.setVisibility(View.GONE);
        else {
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageStatus.setImageDrawable(resources.getDrawable(tmp));
        }

        // The loaded attribute is also a drawable name, and an empty value hides it.
        tmp = this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADED).toString();
        if (tmp.equals(""))holder.imageLoaded.setVisibility(View.GONE);
        else {
            holder.imageLoaded.setVisibility(View.VISIBLE);
            holder.imageLoaded.setImageDrawable(resources.getDrawable(tmp));
        }

        // The progress value is parsed only while loading is true. It must then be an integer
        // string, or Integer.parseInt throws NumberFormatException.
        if (Boolean.parseBoolean(this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_LOADING).toString())){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(Integer.parseInt(this.data.get(gPosition).get(lPosition).get(AppSettings.ATTRIBUTE_NAME_PROGRESS).toString()));
        }else {
            holder.progressBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
