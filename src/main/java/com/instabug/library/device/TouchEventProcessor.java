/*
 * Turns a tap on an activity into the view under the finger and hands that view to Instabug's
 * reportTouchedView. handleTouch stores the raw coordinates of each ACTION_DOWN in downX and
 * downY. An ACTION_UP at exactly the same pixel counts as a tap and triggers a depth-first hit
 * test of the window's decor view.
 */
package com.instabug.library.device;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.instabug.library.Instabug;

public class TouchEventProcessor {

    private int downX;
    private int downY;

    private View findTouchedView(View v, int x, int y) {
        View found = null;
        int[] viewPos = new int[2];
        v.getLocationInWindow(viewPos);

        // Edges are inclusive, so a point lying exactly on the right or bottom border still counts
        // as inside.
        if(y < viewPos[1] || x < viewPos[0] || y > viewPos[1] + v.getHeight() || x > viewPos[0] + v.getWidth()) {
            return null;
        }
        
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Children are scanned in index order, and the first child containing the point ends
            // the loop, so with overlapping siblings the lower-index one is reported.
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup) {
                    View res = findTouchedView(child, x, y);
                    found = (res == null) ? found : res;
                }
                else {
                    View res = findTouchedView(child, x, y);
                    found = (res == null) ? found : res;
                }//end

                if (found != null) {
                    break;
                }
            }//end child loop

            // When no child contains the point, the group itself is the deepest hit.
            found = (found == null) ? vg : found;
        }//end ViewGroup check
        else if (v instanceof View) {
            found = v;
        }

        return found;
    }

    public boolean handleTouch(Activity activity, MotionEvent motionEvent) {
        if (Instabug.getInstance().isEnabled() == false ) {
            return false;
        }

        int x = (int)motionEvent.getRawX();
        int y = (int)motionEvent.getRawY();

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = x;
            this.downY = y;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && this.downX == x && this.downY == y) { // ignore drag and drop (not clicks)
            long t0 = System.currentTimeMillis();
            View touchedView = findTouchedView(activity.getWindow().getDecorView(), x, y); //Search only inside "decor view"
            Logger.logDebug("EventProcessor", "Found target view in " + (System.currentTimeMillis() - t0) + " ms");
            Instabug.getInstance().reportTouchedView(touchedView);
            return true;
        }
        // The return value is true only when a tap was found and reported.
        return false;
    }
}
