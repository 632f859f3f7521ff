/*
 * Receives every touch event from PullToRefreshLayout, both while the layout is intercepting and
 * after it has taken the gesture, and keeps state across them. startY and pulledView come from the
 * down event. pulling is set once a move passes the touch slop. refreshing lasts from the
 * threshold until setRefreshComplete. Pullable views and per-class providers are registered before
 * touches arrive, and the providers decide whether a view can be pulled.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.elbeto.support.actionbar_pulltorefresh.provider.HeaderProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Follows the touches a PullToRefreshLayout sees. A pull down that starts on a pullable view
 * ready for it shows the header with the pull's progress; past half the layout's height the
 * refresh starts and the listener is called. The header hides through HeaderHideListener.
 */
class HeaderViewHandle {

    private final PullToRefreshLayout layout;
    private final HeaderTransformer transformer;
    private final int touchSlop;
    private final List<View> pullableViews = new ArrayList<View>();
    /**
     * Keyed by exact class, so a subclass of a registered view class finds no provider and falls
     * back to searching its children.
     */
    private final HashMap<Class, HeaderProvider> viewProviders = new HashMap<Class, HeaderProvider>();
    private OnRefreshListener listener;

    private boolean refreshing;
    // The pullable view the current gesture started on, null when it was not ready for a pull.
    private View pulledView;
    private float startY;
    private boolean pulling;

    HeaderViewHandle(PullToRefreshLayout layout, HeaderTransformer transformer) {
        this.layout = layout;
        this.transformer = transformer;
        // The distance in pixels a move must exceed before it counts as a pull rather than a tap.
        touchSlop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
    }

    void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    void addViewProvider(Class<?> viewClass, HeaderProvider provider) {
        viewProviders.put(viewClass, provider);
    }

    void addPullableView(View view) {
        pullableViews.add(view);
    }

    /**
     * Returns true while a pull is under way, so the layout takes the gesture from its children.
     */
    boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = event.getY();
            pulling = false;
            // No new pull starts while refreshing.
            pulledView = refreshing ? null : findReadyView((int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulledView != null && !refreshing) {
                float distance = event.getY() - startY;
                // Once past the slop, pulling stays true for the rest of the gesture, even if the
                // finger moves back up.
                pulling = pulling || distance > touchSlop;
                if (pulling) {
                    // The pull is measured against half the layout height. On an 800 px layout a
                    // 200 px pull gives 0.5, and 400 px reaches 1 and starts the refresh.
                    float fraction = distance / (layout.getHeight() / 2f);
                    if (fraction >= 1f) {
                        // setRefreshing sets refreshing before the listener runs, so later moves
                        // in this gesture skip the block and the listener is called once per
                        // refresh.
                        setRefreshing(true);
                        listener.onRefreshStarted(pulledView);
                    } else {
                        transformer.onPulled(fraction);
                    }
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A pull let go short of the refresh distance.
            if (pulling && !refreshing) {
                hideHeader();
            }
            pulling = false;
            pulledView = null;
            break;
        }
        // The result decides interception: the layout takes the gesture only after the slop, so
        // taps and short moves still reach the children.
        return pulling;
    }

    void setRefreshing(boolean refreshing) {
        if (refreshing) {
            this.refreshing = true;
            transformer.onRefreshStarted();
        } else {
            setRefreshComplete();
        }
    }

    void setRefreshComplete() {
        refreshing = false;
        hideHeader();
    }

    private void hideHeader() {
        transformer.hideHeaderView(new HeaderHideListener(transformer));
    }

    private View findReadyView(int x, int y) {
        Rect bounds = new Rect();
        for (View view : pullableViews) {
            // The view's own rect is moved into the layout's coordinates so it can be compared
            // with the event's x and y, which are relative to the layout.
            bounds.set(0, 0, view.getWidth(), view.getHeight());
            layout.offsetDescendantRectToMyCoords(view, bounds);
            // The first registered view that contains the point and is ready wins, so registration
            // order settles overlaps.
            if (bounds.contains(x, y) && isReadyForPull(view)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Asks the providers of the views in this tree whose class has one; views without (the
     * header among them) take no pull.
     */
    private boolean isReadyForPull(View view) {
        HeaderProvider provider = viewProviders.get(view.getClass());
        if (provider != null) {
            return provider.isReadyForPull(view);
        }
        // Without a provider the search goes down the tree depth first and stops at the first
        // ready descendant.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (isReadyForPull(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

}
