/*
 * Runs the feedback dialog end to end against a local ReportServer. An empty message and then a
 * bad email are each refused with a toast while the dialog stays open. A valid form closes the
 * dialog and caches one report. Running the upload service then sends the report and its log file,
 * which the server writes into the temporary folder, numbered in order of arrival.
 */
package com.instabug.library.dialog;

import static com.instabug.library.UploadTestSupport.pendingReports;
import static com.instabug.library.UploadTestSupport.received;
import static com.instabug.library.UploadTestSupport.runStartedUploadService;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.elbeto.musictube_free.R;
import com.instabug.library.Instabug;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FeedbackComposerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checksMessageAndEmailThenTheReportReachesTheServer() throws Exception {
        final File kept = folder.getRoot();
        // Port 0 lets the system pick a free port, which getPort reads back to build the base URL.
        ReportServer server = new ReportServer(0, kept);
        try {
            final Application app = RuntimeEnvironment.getApplication();
            Instabug.initialize(app, "https://127.0.0.1:" + server.getPort());
            FeedbackComposerDialog dialog = new FeedbackComposerDialog(Robolectric.buildActivity(Activity.class).setup().get());
            dialog.show();

            dialog.findViewById(R.id.send_message).performClick();
            assertEquals(app.getString(R.string.ib_comment_required_message), ShadowToast.getTextOfLatestToast());
            dialog.messageField.setText("The video stops");
            dialog.emailField.setText("not an email");
            dialog.findViewById(R.id.send_message).performClick();
            assertEquals(app.getString(R.string.ib_invalid_email_message), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());

            dialog.emailField.setText("user@example.com");
            dialog.findViewById(R.id.send_message).performClick();
            assertFalse(dialog.isShowing());
            waitFor(() -> pendingReports(app).size() == 1);
            // Robolectric starts no service on its own, so nothing reaches the server until the
            // started upload service is run here.
            runStartedUploadService(app);
            // The wait ends only when the server holds both files and the cache is empty, so the
            // upload has finished and cleared the report.
            waitFor(() -> received(kept).length == 2 && pendingReports(app).isEmpty());

            String[] names = received(kept);
            assertEquals("001-report-1.json", names[0]);
            // The log file's name carries id 1, the id the server answered for the report, so the
            // logs were sent after that answer arrived.
            assertTrue(names[1], names[1].startsWith("002-logs-1-"));
            JSONObject report = new JSONObject(FileUtils.readFileToString(new File(kept, names[0]), "UTF-8"));
            assertEquals("feedback", report.getString("type"));
            assertEquals("The video stops", report.getString("message"));
            assertEquals("user@example.com", report.getString("email"));
        } finally {
            server.stop();
        }
    }
}
