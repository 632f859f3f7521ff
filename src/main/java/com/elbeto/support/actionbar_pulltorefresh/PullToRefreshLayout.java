/*
 * Routes every touch to its HeaderViewHandle, which must be set through setHandle before the first
 * touch and before any method that registers pullable views. onInterceptTouchEvent returns the
 * handle's answer, so a pull takes the gesture from the children. onTouchEvent keeps passing
 * events to the handle.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps content that can be pulled down to refresh; PullToRefreshAttacher sets it up. The header
 * sits on top of the content.
 */
public class PullToRefreshLayout extends FrameLayout {

    private HeaderViewHandle handle;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the header. Without an attacher it is inflated with the activity as its context.
     */
    HeaderViewHandle createHeaderHandle(Activity activity, ViewHeaderAttacher attacher) {
        if (attacher == null) {
            attacher = new ViewHeaderAttacher(new ContextProvider() {
                @Override
                public Context getContext(Activity activity) {
                    return activity;
                }
            });
        }
        // The header view from attacher.attach goes to a new handle, which the caller still has to
        // pass to setHandle.
        return new HeaderViewHandle(this, attacher.attach(activity, this));
    }

    void setHandle(HeaderViewHandle handle) {
        this.handle = handle;
    }

    /**
     * The views with these ids take pulls.
     */
    void setHeaderIds(int[] ids) {
        for (int id : ids) {
            // findViewById searches this layout's subtree, so the ids must belong to its
            // descendants.
            handle.addPullableView(findViewById(id));
        }
    }

    /**
     * These views take pulls.
     */
    void setHeaderViews(View[] views) {
        for (View view : views) {
            handle.addPullableView(view);
        }
    }

    /**
     * Every child takes pulls.
     */
    void useDefaultHeader() {
        // Only the children present at this call are added; children added later take no pulls.
        for (int i = 0; i < getChildCount(); i++) {
            handle.addPullableView(getChildAt(i));
        }
    }

    /**
     * true shows the header as refreshing (the listener is not called); false is
     * setRefreshComplete.
     */
    public void setRefreshing(boolean refreshing) {
        handle.setRefreshing(refreshing);
    }

    public void setRefreshComplete() {
        handle.setRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handle.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached once the gesture is taken from the children, or when no child wanted it.
        handle.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, even while the handle is not
        // pulling.
        return true;
    }

}
