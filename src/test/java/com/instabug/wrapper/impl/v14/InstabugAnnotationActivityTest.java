/*
 * Opens the annotation screen on a blank 200 by 300 PNG, draws a red stroke, and takes the done
 * menu item through an empty comment, a bad email and a valid form. Only the valid form finishes
 * the activity and caches a report. One upload run then brings the report and both attachments to
 * a local ReportServer, and the screenshot must match the annotation view's size. A second
 * activity under the Material theme is destroyed while its background work is held back.
 */
package com.instabug.wrapper.impl.v14;

import static com.instabug.library.UploadTestSupport.pendingReports;
import static com.instabug.library.UploadTestSupport.received;
import static com.instabug.library.UploadTestSupport.runStartedUploadService;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.elbeto.musictube_free.R;
import com.instabug.library.Instabug;
import com.instabug.library.dialog.AnimatedDialog;
import com.instabug.server.ReportServer;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstabugAnnotationActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void drawsOnTheSnapshotAndSendsItWithTheReport() throws Exception {
        // Using a subfolder keeps the snapshot PNG written below out of the directory where the
        // server numbers what it receives, so the file count of 3 holds.
        final File kept = folder.newFolder("server");
        ReportServer server = new ReportServer(0, kept);
        try {
            final Application app = RuntimeEnvironment.getApplication();
            Instabug.initialize(app, "https://127.0.0.1:" + server.getPort());
            File snapshot = folder.newFile("snapshot.png");
            try (FileOutputStream out = new FileOutputStream(snapshot)) {
                Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent intent = new Intent(app, InstabugAnnotationActivity.class).putExtra("SNAPSHOT_FILE_PATH", snapshot.getPath());
            final InstabugAnnotationActivity activity = Robolectric.buildActivity(InstabugAnnotationActivity.class, intent).setup().get();
            // The view is waited on because the snapshot loads in the background; its intrinsic
            // width of 200 shows the drawable is the snapshot itself.
            assertTrue(ShadowDialog.getLatestDialog() instanceof AnimatedDialog);
            waitFor(() -> activity.annotationView.getVisibility() == View.VISIBLE);
            assertEquals(200, activity.annotationView.getDrawable().getIntrinsicWidth());

            activity.pickColorButton.performClick();
            activity.redButton.performClick();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // ACTION_DOWN, ACTION_UP and ACTION_MOVE are 0, 1 and 2, so the stroke passes
                // through x 20, 40 and 30 at y 40.
                activity.annotationView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + 10 * action, 40, 0));
            }
            Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
            // The shadowed canvas records each drawn path, so the paint of the first path shows
            // that the stroke took the red picked above.
            activity.annotationView.draw(canvas);
            assertEquals(app.getColor(R.color.ig_red), shadowOf(canvas).getDrawnPathPaint(0).getColor());

            // With no comment, done shows the required-comment toast and slides the composer open
            // so one can be typed.
            shadowOf(activity).clickMenuItem(R.id.menu_annotation_done);
            assertEquals(app.getString(R.string.ib_comment_required_message), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.composerSlidingLayer.isOpened());
            activity.textComposer.setText("The play button is hidden");
            activity.userEmail.setText("nobody");
            shadowOf(activity).clickMenuItem(R.id.menu_annotation_done);
            assertEquals(app.getString(R.string.ib_invalid_email_message), ShadowToast.getTextOfLatestToast());
            assertEquals(0, pendingReports(app).size());

            activity.userEmail.setText("user@example.com");
            shadowOf(activity).clickMenuItem(R.id.menu_annotation_done);
            waitFor(() -> activity.isFinishing());
            runStartedUploadService(app);
            waitFor(() -> received(kept).length == 3 && pendingReports(app).isEmpty());

            // The report first, then both attachments with the id it was given.
            String[] names = received(kept);
            assertEquals("001-report-1.json", names[0]);
            JSONObject report = new JSONObject(FileUtils.readFileToString(new File(kept, names[0]), "UTF-8"));
            assertEquals("bug", report.getString("type"));
            assertEquals("The play button is hidden", report.getString("message"));
            // The two attachments may arrive in either order, so the screenshot is found by its
            // name, at position 2 or 3.
            String image = names[1].contains("screenshots-1-") ? names[1] : names[2];
            assertTrue(image, image.matches("00[23]-screenshots-1-bug_\\d+\\.png"));
            Bitmap sent = BitmapFactory.decodeFile(new File(kept, image).getPath());
            assertEquals(activity.annotationView.getWidth(), sent.getWidth());
            assertEquals(activity.annotationView.getHeight(), sent.getHeight());

            // The Material action bar is a toolbar, with no framework action_bar_title view; the
            // screen opens untinted, and closing it before the snapshot loads is safe.
            List<Runnable> background = new ArrayList<Runnable>();
            // AsyncTask work goes into this list instead of running, so the activity can be
            // destroyed before its snapshot loads.
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            ActivityController<InstabugAnnotationActivity> closed = Robolectric.buildActivity(InstabugAnnotationActivity.class, intent);
            closed.get().setTheme(android.R.style.Theme_Material_Light);
            closed.setup();
            assertNull(closed.get().brushIcon.getColorFilter());
            closed.pause().stop().destroy();
            // The held work runs only after destroy, and idling the main looper then delivers
            // whatever it posted to the destroyed activity; none of this may throw.
            for (Runnable work : background) {
                work.run();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }
}
