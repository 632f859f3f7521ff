/*
 * Lets a list or grid take a pull when it has no items, or when its first item is showing and that
 * item's top sits at or below the top padding, so the list cannot scroll up any further.
 */
package com.elbeto.support.actionbar_pulltorefresh.provider;

import android.view.View;
import android.widget.AbsListView;

/**
 * Lists and grids take a pull when they are empty or scrolled to their very top.
 */
public class AbsListViewProvider implements HeaderProvider {

    @Override
    public boolean isReadyForPull(View view) {
        AbsListView list = (AbsListView) view;
        if (list.getCount() == 0) {
            return true;
        }
        // Child 0 is the first visible row and may be null before the first layout, which refuses
        // the pull; a top of -5 with padding 0 means the row is partly scrolled off, so the result
        // is false.
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= list.getPaddingTop();
    }

}
