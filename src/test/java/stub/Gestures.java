/*
 * Sends one finger stroke down the middle of a view, all with the same timestamp: a down at y 10,
 * moves every 20 pixels from 30 while still above the height, and an up at the bottom edge. On a
 * 100-pixel view the moves fall at 30, 50, 70 and 90.
 */
package stub;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch gestures the tests make on a view.
 */
public final class Gestures {

    /** A finger drawn from the top of the view to its bottom. */
    public static void pullDown(View layout) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y < layout.getHeight(); y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, layout.getHeight(), 0));
    }
}
