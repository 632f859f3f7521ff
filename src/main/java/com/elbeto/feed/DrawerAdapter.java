/*
 * Adapter for the drawer's channel list that also acts as a SectionIndexer for fast scrolling. The
 * constructor groups items by the upper-cased first character of each channel name, remembers the
 * first position of each group, and builds a sorted section array with the star section moved to
 * the front. The two SectionIndexer methods translate between section indexes and positions
 * through that map, while setSelectedPosition marks one row that getView paints with a highlight
 * colour.
 */
package com.elbeto.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elbeto.data.module.DrawerItem;
import com.elbeto.musictube_free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DrawerAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<DrawerItem> items;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private LayoutInflater inflater;

    /**
     * Row painted with the youtube_red colour; starts at the first row.
     */
    private int selectedPosition = 0;
    /**
     * Maps each section letter to the position of its first item; only the first occurrence is
     * stored, so later items with the same letter don't move it.
     */
    private HashMap<String, Integer> sectionIndex;
    String[] sections;

    public DrawerAdapter(Context context, List<DrawerItem> items, ImageLoader imageLoader,
                         DisplayImageOptions imageOptions) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionIndex = new HashMap<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // substring(0, 1) needs a non-empty channel name. Example: names Zed, abc, Alpha give
            // Z→0 and A→1, since abc and Alpha both map to A and the first one wins.
            String index = items.get(i).getMusicChannelName().substring(0, 1).toUpperCase();
            if (! sectionIndex.containsKey(index)) {
                sectionIndex.put(index, i);
            }
        }

        Set<String> sectionSet = sectionIndex.keySet();
        ArrayList<String> list = new ArrayList<>(sectionSet);
        // Natural String order, so sections read alphabetically whatever the item order; the
        // example above gives sections [A, Z].
        Collections.sort(list);
        // The star section sorts last; move it to the front
        if (!list.isEmpty() && list.get(list.size() - 1).equals("\u2606")) {
            // Inserting at index 0 shifts the old last element one place right, so it is still at
            // size() - 1 when removed next.
            list.add(0, "\u2606");
            list.remove(list.size() - 1);
        }
        sections = new String[list.size()];
        list.toArray(sections);
    }

    /**
     * Redraws so the highlight moves; no range check is made on position.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids change when items are inserted or removed.
        return i;
    }

    /**
     * Returns the stored first position; with the example's sections [A, Z], section 1 gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        // section must be a valid index into sections.
        return sectionIndex.get(sections[section]);
    }

    /**
     * Positions below every section start, such as negative ones, fall through to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Scans from the last section down and returns the first one starting at or before
        // position. With A→0 and B→1, position 2 gives section 1. This relies on section start
        // positions rising in section order.
        for (int section = sections.length - 1; section >= 0; section--) {
            if (position >= sectionIndex.get(sections[section])) {
                return section;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = items.get(position);
        DrawerViewHolder holder;
        if (convertView == null) {
            holder = new DrawerViewHolder(this);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.drawer_item_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.drawer_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.drawer_item_name);
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        // The background is set on both branches so a recycled row loses an old highlight.
        if (position == selectedPosition) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.youtube_red));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        imageLoader.displayImage(item.getMusicChannelImgUrl(), holder.icon, imageOptions);
        holder.name.setText(item.getMusicChannelName());

        return convertView;
    }

}
