/*
 * Drives TouchEventProcessor directly with hand-made motion events over a button laid out in a
 * Robolectric activity, then sends feedback and reads that report's log file. A down and an up 30
 * pixels apart is a drag, so both calls return false. A down and an up at the same point is a tap:
 * the up returns true and the log gets one line naming the view's class and id entry name.
 */
package com.instabug.library.device;

import static com.instabug.library.UploadTestSupport.pendingReports;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.instabug.library.Instabug;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TouchEventProcessorTest {

    @Test
    public void aTapIsRecordedInTheLogsOfTheNextReportAndADragIsNot() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Instabug.initialize(app, "https://127.0.0.1:8443");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        Button button = new Button(activity);
        // The log names the view by this id's entry name, button1, so the expected line depends on
        // it.
        button.setId(android.R.id.button1);
        layout.addView(button, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The touch point is 50 pixels in from the button's top-left corner of its 200 by 100 box,
        // so x + 30 still lands on the button.
        float x = at[0] + 50, y = at[1] + 50;

        TouchEventProcessor processor = new TouchEventProcessor();
        assertFalse(processor.handleTouch(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertFalse(processor.handleTouch(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 30, y, 0)));
        assertFalse(processor.handleTouch(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
        assertTrue(processor.handleTouch(activity, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));

        Instabug.getInstance().sendFeedback("After a tap", "", (success, message) -> { });
        waitFor(() -> pendingReports(app).size() == 1);
        String logs = FileUtils.readFileToString(new File(pendingReports(app).get(0).getLogsPath()), "UTF-8");
        // split with limit -1 keeps trailing empty strings, so the piece count minus one is the
        // exact number of tap lines, even at the end of the file; the drag must add none.
        assertEquals(logs, 1, logs.split("tap android.widget.Button button1\n", -1).length - 1);
    }
}
