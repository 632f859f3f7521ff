/*
 * Makes the server refuse the first attachment with 503, then sends a bug report with a
 * screenshot. One upload run must leave the report cached with its server id and one of its two
 * parts still unsent. A second run must send only that part and clear the report. Last, it checks
 * that the stack from HttpStackFactory throws an IOException once the server is stopped.
 */
package com.instabug.library.network;

import static com.instabug.library.UploadTestSupport.pendingReports;
import static com.instabug.library.UploadTestSupport.received;
import static com.instabug.library.UploadTestSupport.runStartedUploadService;
import static com.instabug.library.UploadTestSupport.runUploadService;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.toolbox.JsonObjectRequest;
import com.instabug.library.Instabug;
import com.instabug.library.model.BugReport;
import com.instabug.library.network.http.HttpStackFactory;
import com.instabug.server.ReportServer;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UploadCacheServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFailedPartIsSentAgainOnTheNextRunAndOnlyThenTheReportIsDone() throws Exception {
        final File kept = folder.getRoot();
        ReportServer server = new ReportServer(0, kept);
        try {
            final Application app = RuntimeEnvironment.getApplication();
            Instabug.initialize(app, "https://127.0.0.1:" + server.getPort());
            // This is set before any upload, so whichever of the two attachments goes first gets
            // the 503.
            server.failUploads(1);
            Instabug.getInstance().sendBugReport(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
                    "Sound is gone", "user@example.com", (success, message) -> { });
            waitFor(() -> pendingReports(app).size() == 1);

            runStartedUploadService(app);
            waitFor(() -> {
                BugReport report = pendingReports(app).get(0);
                // The wait is for bug state 1 with exactly one of the two part states at 1;
                // together with two received files, that means the report and one part arrived.
                return report.getBugState() == 1 && report.getScreenshotState() + report.getLogsState() == 1;
            });
            assertEquals(2, received(kept).length);
            // The cached report keeps the id the server answered, so the retry can send the
            // missing part under the same bug id.
            assertEquals(1, pendingReports(app).get(0).getBugId());

            // The second run must resend only the missing part, so three files arrive in all, not
            // four.
            runUploadService(new Intent(app, UploadCacheService.class));
            waitFor(() -> pendingReports(app).isEmpty());
            String[] names = received(kept);
            assertEquals(3, names.length);
            assertEquals("001-report-1.json", names[0]);
            assertTrue(names[2], names[2].matches("003-(screenshots|logs)-1-.*"));
        } finally {
            server.stop();
        }

        // with the server gone the stack throws, so Volley's retry and error handling see it
        try {
            HttpStackFactory.createHttpStack(RuntimeEnvironment.getApplication()).performRequest(
                    new JsonObjectRequest(0, "https://127.0.0.1:" + server.getPort() + "/api", (JSONObject) null, null, null),
                    new HashMap<String, String>());
            fail("a refused connection must throw");
        } catch (Exception expected) {
            assertTrue(expected.toString(), expected instanceof IOException);
        }
    }
}
