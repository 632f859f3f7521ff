/*
 * Installs a recording handler as the JVM default before Instabug.initialize, then calls whatever
 * default is in place afterwards. That handler must both cache a crash report and pass the same
 * throwable on to the recorder it replaced. The finally block restores the previous default so
 * later tests in the same JVM are not affected.
 */
package com.instabug.library.device.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.instabug.library.Instabug;
import com.instabug.library.cache.ReportCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionBecomesACrashReportAndIsHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Instabug.initialize(app, "https://127.0.0.1:8443");
            // A cause with no message checks that the nested cause entry gets only the class name
            // and no message key.
            Throwable crash = new IllegalStateException("player gone", new NullPointerException());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(Collections.singletonList(crash), handedOn);
            JSONObject details = ReportCache.getCachedReports(app).get(0).getDetails();
            assertEquals("crash", details.getString("type"));
            // The thread recorded is the one passed to uncaughtException, here the test's own
            // thread.
            assertEquals(Thread.currentThread().getName(), details.getJSONObject("crash").getJSONObject("thread").getString("threadName"));
            JSONObject error = details.getJSONObject("crash").getJSONObject("error");
            // The exception field has the Throwable.toString form: the class name, then a colon
            // and the message.
            assertEquals("java.lang.IllegalStateException: player gone", error.getString("exception"));
            assertEquals("java.lang.NullPointerException", error.getJSONObject("cause").getString("exception"));
            assertFalse(error.getJSONObject("cause").has("message"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
