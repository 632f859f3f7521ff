/*
 * Covers three things about downloads: DownloadItem's percentage progress, its identity by uuid,
 * and which TaskStatus values count as negative results. Equality depends on the uuid alone. Two
 * items with the same video id and title are not equal until one takes the other's uuid.
 * List.remove relies on that equals.
 */
package com.elbeto.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadItemTest {

    @Test
    public void progressIsPercentOnceTheSizeIsKnown() {
        DownloadItem item = new DownloadItem("abc", "A song");
        item.bytesRead = 512;
        // Until totalBytes is set, progress is 0 whatever bytesRead holds.
        assertEquals(0, item.getProgress(), 0);
        item.totalBytes = 2048;
        // 512 of 2048 bytes: 512 / 2048 * 100 = 25.
        assertEquals(25.0, item.getProgress(), 1e-9);
        item.bytesRead = 2048;
        assertEquals(100.0, item.getProgress(), 1e-9);
    }

    @Test
    public void itemsAreTheSameTaskWhenTheirUuidsMatch() {
        DownloadItem a = new DownloadItem("abc", "A song");
        DownloadItem b = new DownloadItem("abc", "A song");
        // Without generated ids the two are not equal, even though their video id and title match.
        assertNotEquals(a, b);

        // Copying a's generated uuid into b makes remove(b) take a out of the list, because
        // matching goes by uuid.
        a.generateId();
        b.uuid = a.uuid; // e.g. the same task read back from the saved state
        List<DownloadItem> tasks = new ArrayList<DownloadItem>();
        tasks.add(a);
        tasks.remove(b);
        assertTrue(tasks.isEmpty());

        // Regenerating gives b a new uuid, so the two differ again.
        b.generateId();
        assertNotEquals(a, b);
    }

    @Test
    public void unknownFailedRejectedAndInvalidAreTheNegativeResults() {
        EnumSet<TaskStatus> negative = EnumSet.noneOf(TaskStatus.class);
        for (TaskStatus status : TaskStatus.values()) {
            if (status.isNegativeResult()) {
                negative.add(status);
            }
        }
        // Exactly these four are negative; every other status, Paused and Running among them, is
        // not.
        assertEquals(EnumSet.of(TaskStatus.Undefined, TaskStatus.DownloadError,
                TaskStatus.RejectedOnDuplicate, TaskStatus.InvalidTask), negative);
        // An item built with no arguments starts as Undefined, which counts as a negative result.
        assertEquals(TaskStatus.Undefined, new DownloadItem().status);
    }
}
