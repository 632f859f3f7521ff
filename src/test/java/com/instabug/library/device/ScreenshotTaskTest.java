/*
 * Checks that ScreenshotTask, given an activity and a dialog on show, renders both into a PNG
 * file. The dialog's content view records in dialogDrawn that the task drew it. The decoded image
 * must match the decor view's width and its height less the status bar.
 */
package com.instabug.library.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTaskTest {

    /**
     * Static because the static nested DialogContent sets it from onDraw.
     */
    private static boolean dialogDrawn;

    @Test
    public void writesAPngOfTheActivityWithItsShownDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new DialogContent(activity));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset after show has drawn, so only drawing done by the task counts.
        dialogDrawn = false;

        // Runs the task and waits at most 10 s for the file.
        File png = new ScreenshotTask(activity, dialog).execute().get(10, TimeUnit.SECONDS);
        assertTrue(dialogDrawn);
        View decor = activity.getWindow().getDecorView();
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        assertEquals(decor.getWidth(), shot.getWidth());
        assertEquals(decor.getHeight() - statusBar, shot.getHeight());
        assertTrue(png.getName(), png.getName().endsWith(".png"));
    }

    private static class DialogContent extends View {
        DialogContent(Context context) {
            super(context);
            // A minimum height gives the dialog content an area to draw in.
            setMinimumHeight(100);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            dialogDrawn = true;
        }
    }
}
