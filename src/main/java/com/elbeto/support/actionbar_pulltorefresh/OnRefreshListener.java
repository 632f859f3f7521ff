package com.elbeto.support.actionbar_pulltorefresh;

import android.view.View;

/**
 * Hears of a refresh the user started by pulling down.
 */
public interface OnRefreshListener {

    /**
     * Called once the pull has gone far enough; view is the pulled child of the layout.
     */
    void onRefreshStarted(View view);

}
