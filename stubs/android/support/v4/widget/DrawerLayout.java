package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout, which support-v4 r7 lacks. A FrameLayout whose
 * children with a left or right (start or end) layout_gravity are drawers: they start closed
 * (gone) and open over the content. The listener hears of each open and close.
 */
public class DrawerLayout extends FrameLayout {

    /**
     * This interface lacks onDrawerSlide and onDrawerStateChanged, which the support library's
     * DrawerListener also declares.
     */
    public interface DrawerListener {

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                    getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                child.setVisibility(GONE);
            }
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void openDrawer(View drawerView) {
        // The drawer shows and onDrawerOpened fires at once; the support library slides the drawer
        // in and reports the open only when it settles.
        drawerView.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onDrawerOpened(drawerView);
        }
    }

    /**
     * Like the real drawer, which tells of the close when its slide ends, the listener hears of it
     * after the caller's work on the main thread.
     */
    public void closeDrawer(final View drawerView) {
        drawerView.setVisibility(GONE);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDrawerClosed(drawerView);
                }
            }
        });
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

}
