/*
 * Caches the child views of one collection row so CollectionAdapter.getView can refill a recycled
 * row without repeated findViewById lookups.
 */
package com.elbeto.feed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CollectionViewHolder {

    public RelativeLayout layout;
    public ImageView picture;
    public TextView title;
    public TextView count;
    public TextView summary;
    public ImageView optionButton;
    final CollectionAdapter adapter;

    CollectionViewHolder(CollectionAdapter adapter) {
        this.adapter = adapter;
    }
}
