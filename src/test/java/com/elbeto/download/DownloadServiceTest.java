/*
 * Runs a real DownloadService under Robolectric against a local VideoSiteServer, one of each per
 * test. Tests drive tasks through enqueue, pause, resume, failure, shutdown and restart. The
 * service works on its own thread while the test watches shared state: task fields such as status
 * and bytesRead, the files under CacheStore.downloadPath, the notifications posted through
 * NotificationManager and the requests the site logs. Because that work is asynchronous, every
 * check waits with waitFor. Main-looper time is advanced by hand so that posted notifications and
 * progress ticks run.
 */
package com.elbeto.download;

import static stub.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private VideoSiteServer site;
    private ServiceController<DownloadService> controller;
    private DownloadService service;
    /** The poll threads of services other tests left running. */
    private Set<Thread> otherServiceThreads;

    /**
     * Collects the live threads named "download-service-wakeup-thread". Comparing the result with
     * the set taken before the test shows when this test's service thread has ended.
     */
    private static Set<Thread> serviceThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("download-service-wakeup-thread")).collect(Collectors.toSet());
    }

    @Before
    public void startSiteAndService() throws Exception {
        // Taken before this test's service is created, so its thread is not counted among the
        // others.
        otherServiceThreads = serviceThreads();
        site = VideoSite.start();
        // Only create() is run; tests then call the service's methods directly.
        controller = Robolectric.buildService(DownloadService.class).create();
        service = controller.get();
    }

    @After
    public void stopServiceAndSite() {
        controller.destroy();
        site.stop();
    }

    private DownloadItem download(String id, String title) {
        DownloadItem task = new DownloadItem(id, title);
        service.enqueue(task, true);
        return task;
    }

    private static File file(String id) {
        return new File(CacheStore.downloadPath, id);
    }

    /** The title and text of the notification shown for this task on its own (complete or failed). */
    private String finishedNotification(DownloadItem task) {
        // Notifications are posted through the main looper, so it is drained before reading. The
        // lookup id is the hashCode of the task's uuid, the id the service must post under.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications).getNotification(task.uuid.hashCode());
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The ongoing notification's progress, shown once the running task's size is known. */
    private int progressShownFor(String title) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing, so
            // notifications without a title are simply passed over.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return notification.extras.getInt(Notification.EXTRA_PROGRESS);
            }
        }
        // 0 means no notification with this title shows progress yet; the caller treats that as
        // not started.
        return 0;
    }

    @Test
    public void pauseLandsMidwayAndResumeAsksForTheRest() throws Exception {
        // Each media chunk is slowed to 100 ms, so the download runs long enough to be paused
        // midway.
        site.mediaChunkDelayMs = 100;
        DownloadItem task = download("sj002", "Sunset 02");
        // the progress tick comes every 700 ms
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            return progressShownFor("Sunset 02") > 0;
        });
        // The wait below relies on getProgress returning null once the task has stopped
        // transferring, so the file length read next is final.
        assertTrue(service.pauseTask(task.uuid));
        waitFor(() -> service.getProgress(task.uuid) == null);
        long kept = file("sj002").length();
        // The kept part must be strictly between empty and the full itag-22 media for this id,
        // which shows the pause landed mid-file.
        assertTrue(kept > 0 && kept < VideoSiteServer.mediaBytes("sj002", 22).length);
        assertEquals(TaskStatus.Paused, task.status);

        site.mediaChunkDelayMs = 0;
        assertTrue(service.resumeTask(task.uuid));
        // a complete task leaves the list
        waitFor(() -> service.findTask("sj002") == null);
        // The resumed request asks for the bytes from the kept length onward; a 30000-byte partial
        // file, for example, gives "Range: bytes=30000-".
        assertTrue(site.requests.contains("GET /videoplayback?id=sj002&itag=22 Range: bytes=" + kept + "-"));
        // The kept part and the appended rest must together equal the site's bytes exactly.
        assertArrayEquals(VideoSiteServer.mediaBytes("sj002", 22), Files.readAllBytes(file("sj002").toPath()));
    }

    @Test
    public void onlyAsManyTasksRunAsThereAreSlots() throws Exception {
        site.mediaChunkDelayMs = 100;
        DownloadItem[] tasks = { new DownloadItem("sj002", "Sunset 02"), new DownloadItem("sj003", "Sunset 03"),
                new DownloadItem("sj004", "Sunset 04") };
        // all three wait in the list before the service's thread looks at it
        for (int i = 0; i < 2; i++) {
            // Giving these two what enqueue would set, a uuid and Queued, lets them go straight
            // into the list.
            tasks[i].generateId();
            tasks[i].status = TaskStatus.Queued;
            service.getTasks().add(tasks[i]);
        }
        // Only this enqueue wakes the service. The first two in list order take the running slots,
        // so this third task must stay Queued.
        service.enqueue(tasks[2], true);
        // Either earlier task reading bytes shows that the service has made its scheduling pass.
        waitFor(() -> tasks[0].bytesRead > 0 || tasks[1].bytesRead > 0);
        assertEquals(TaskStatus.Running, tasks[0].status);
        assertEquals(TaskStatus.Running, tasks[1].status);
        assertEquals(TaskStatus.Queued, tasks[2].status);
    }

    @Test
    public void aFailedDownloadIsReportedAndRetried() throws Exception {
        // the download folder is gone, so the file can't be written
        new File(CacheStore.downloadPath).delete();
        DownloadItem task = download("sj003", "Sunset 03");
        // Writing into the missing folder fails, and the service records that as DownloadError.
        waitFor(() -> task.status == TaskStatus.DownloadError);
        // finishedNotification joins title and text as "title: text": here the localized fail
        // string and the task title.
        assertEquals(app.getString(R.string.download_notification_fail) + ": Sunset 03", finishedNotification(task));

        // With the folder recreated, resumeTask retries the same task, which completes this time
        // and leaves the list.
        new File(CacheStore.downloadPath).mkdir();
        assertTrue(service.resumeTask(task.uuid));
        waitFor(() -> service.findTask("sj003") == null);
        assertEquals(app.getString(R.string.download_notification_complete) + ": Sunset 03", finishedNotification(task));
        assertArrayEquals(VideoSiteServer.mediaBytes("sj003", 22), Files.readAllBytes(file("sj003").toPath()));

        // a video the site refuses fails with the site's reason
        DownloadItem refused = download("nb005", "Blocked Anthem");
        waitFor(() -> refused.status == TaskStatus.DownloadError);
        // The site's reason for refusing is copied into errorMessage word for word.
        assertEquals("This video is not available in your country.", refused.errorMessage);
        assertEquals(app.getString(R.string.download_notification_fail) + ": Blocked Anthem", finishedNotification(refused));
    }

    @Test
    public void aRunningDownloadHoldsTheLocksAndStopsWithTheService() throws Exception {
        site.mediaChunkDelayMs = 100;
        DownloadItem task = download("sj002", "Sunset 02");
        waitFor(() -> task.bytesRead > 0);
        // While the download transfers, the service holds a wake lock and keeps message 1000
        // pending on updateHandler.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(service.updateHandler.hasMessages(1000));

        // Destroying the service mid-download must end the task: endTime gets set while the file
        // is still short.
        controller.destroy();
        waitFor(() -> task.endTime > 0);
        assertTrue(file("sj002").length() < VideoSiteServer.mediaBytes("sj002", 22).length);
        // After a second of main-looper time no message 1000 remains, so the updates stop along
        // with the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(service.updateHandler.hasMessages(1000));
    }

    @Test
    public void theTaskListIsSavedAndRestoredAcrossARestart() throws Exception {
        site.mediaChunkDelayMs = 100;
        DownloadItem task = download("sj004", "Sunset 04");
        waitFor(() -> task.bytesRead > 0);
        // The task is paused first, so the saved state records a Paused task with a partial file.
        service.pauseTask(task.uuid);
        waitFor(() -> service.getProgress(task.uuid) == null);
        controller.destroy();
        // the old service's thread saves the list on its last pass
        waitFor(() -> otherServiceThreads.containsAll(serviceThreads()));

        // A new service reads the saved list on create, so the task is found without enqueueing it
        // again.
        controller = Robolectric.buildService(DownloadService.class).create();
        DownloadItem restored = controller.get().findTask("sj004");
        assertEquals(task.uuid, restored.uuid);
        assertEquals("Sunset 04", restored.title);
        assertEquals(TaskStatus.Paused, restored.status);
        // bytesRead is restored to the length of the partial file left on disk.
        assertEquals(file("sj004").length(), restored.bytesRead);
    }
}
