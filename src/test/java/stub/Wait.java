/*
 * Alternates idling the main looper with checking the condition every 20 ms, so work from other
 * threads can post results that the looper then delivers. If the condition is still false after 20
 * seconds, it fails with an AssertionError.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper until background work has delivered what a test waits for.
 */
public final class Wait {

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
