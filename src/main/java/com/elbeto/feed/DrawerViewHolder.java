/*
 * Caches one drawer row's root layout, icon and name views so DrawerAdapter.getView can reuse
 * recycled rows.
 */
package com.elbeto.feed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DrawerViewHolder {

    public RelativeLayout layout;
    public ImageView icon;
    public TextView name;
    final DrawerAdapter adapter;

    DrawerViewHolder(DrawerAdapter adapter) {
        this.adapter = adapter;
    }
}
