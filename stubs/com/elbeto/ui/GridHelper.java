package com.elbeto.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * Stands in for the free edition's grid ad slot (no ad network is served here): attach adds a
 * plain placeholder banner above the grid's content, unlock (the purchase) and detach remove it.
 */
public class GridHelper {

    private static final String BANNER_TAG = "grid_ad_slot";

    public static void attach(Activity activity, GridView gridView) {
        View banner = new View(activity);
        banner.setTag(BANNER_TAG);
        banner.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
        int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                Gravity.TOP);
        ViewGroup parent = (ViewGroup) gridView.getParent();
        parent.addView(banner, parent.indexOfChild(gridView) + 1, params);
    }

    public static void detach(GridView gridView) {
        unlock(gridView);
    }

    public static void resume(GridView gridView) { }

    public static void pause(GridView gridView) { }

    public static void unlock(GridView gridView) {
        ViewGroup parent = (ViewGroup) gridView.getParent();
        View banner = parent.findViewWithTag(BANNER_TAG);
        if (banner != null) {
            parent.removeView(banner);
        }
    }
}
