package com.elbeto.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the free edition's ad slot under a grid (no ad network here): a plain placeholder
 * banner along the bottom of the grid's parent. unlock (after a purchase) and detach take it away.
 */
public final class GridHelper {

    private static final Map<GridView, View> banners = new WeakHashMap<GridView, View>();

    private GridHelper() {
    }

    public static void attach(Activity activity, GridView grid) {
        View banner = new View(activity);
        banner.setBackgroundColor(0xFFFFA000);
        int height = Math.round(50 * activity.getResources().getDisplayMetrics().density);
        ((ViewGroup) grid.getParent()).addView(banner,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        banners.put(grid, banner);
    }

    public static void unlock(GridView grid) {
        removeBanner(grid);
    }

    public static void detach(GridView grid) {
        removeBanner(grid);
    }

    // A placeholder has no ad requests to resume or pause.
    public static void resume(GridView grid) {
    }

    public static void pause(GridView grid) {
    }

    private static void removeBanner(GridView grid) {
        View banner = banners.remove(grid);
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

}
