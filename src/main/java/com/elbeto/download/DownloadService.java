/*
 * Runs the download queue as a bound service. Clients add, pause, resume and remove DownloadItem
 * entries in a synchronized task list. Adding, pausing and resuming interrupt the wake-up thread,
 * whose loop then starts Queued tasks as DownloadTask jobs, writes the list to gzipped JSON and
 * takes or drops the locks. Status changes and a 700 ms progress tick reach listeners and the
 * notifier on the main looper. onCreate must run before wakeUp is used, because it creates the
 * thread.
 */
package com.elbeto.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Bound service holding the download task list. A background thread polls the list, starts queued
 * tasks on a two-thread pool, saves state, and holds wake and Wi-Fi locks while work waits or runs.
 */
public class DownloadService extends Service implements Handler.Callback, Runnable {

	private final IBinder binder = new DownloadBinder(this);
	private boolean running = true;
	private boolean startupPending = true;
	/**
	 * The 60 s starting value is never waited on, because the first pass sets 3 s while
	 * startupPending is true.
	 */
	private long pollIntervalMs = 60000L;
	Handler mainHandler;
	Handler updateHandler;
	ArrayList<DownloadServiceListener> listeners = new ArrayList<DownloadServiceListener>();
	/**
	 * Each progress history is sampled from its task's bytesRead on every tick.
	 */
	final HashMap<String, ProgressHistory> progressByUrl;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private Thread wakeupThread;
	private final List<DownloadItem> tasks;
	private final Object lock = new Object();
	private final BlockingQueue<Runnable> queue;
	private final ThreadPoolExecutor executor;
	private int maxConcurrentDownloads = 2;
	DownloadNotifier notifier;
	String downloadDirectory;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Long> lastNotifiedTimes = new HashMap<Integer, Long>();

	/**
	 * Duplicates are judged by fileName alone, across tasks of any status.
	 */
	private boolean isDuplicate(DownloadItem task) {
		for (DownloadItem t : tasks) {
			if (t.fileName.equals(task.fileName))
				return true;
		}
		return false;
	}

	/**
	 * Runs when a task reaches DownloadComplete, so every finished task leaves the list at once
	 * and is handed to onTasksChanged.
	 */
	private List<DownloadItem> removeCompletedTasks() {
		List<DownloadItem> completed = new ArrayList<DownloadItem>();
		for (DownloadItem task : tasks) {
			if (task.status == TaskStatus.DownloadComplete) {
				completed.add(task);
			}
		}
		tasks.removeAll(completed);
		return completed;
	}

	private void ensureDownloadDirectory() {
		String dir = CacheStore.downloadPath;
		downloadDirectory = dir;
		File downloadDir = new File(dir);
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}
	}

	private void saveState() {
		OutputStream stream = null;
		try {
			stream = openFileOutput("service_datastore.json",
					Context.MODE_PRIVATE);
			DownloadState state = new DownloadState();
			state.tasks = tasks;
			state.offsets = lastNotifiedTimes;
			Gson gson = new Gson();
			String json = gson.toJson(state);
			// Because of this wrapping, the close in finally writes the gzip trailer and closes
			// the file. If openFileOutput throws, stream is null and the resulting exception from
			// close lands in the empty catch.
			stream = new GZIPOutputStream(stream);
			stream.write(json.getBytes());
		} catch (Exception ex) {
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception ex2) {
			}
		}
	}

	/**
	 * A missing or unreadable file leaves the list as it is. Tasks and offsets each replace the
	 * current contents only when the JSON has them.
	 */
	private void loadState() {
		InputStream stream = null;
		try {
			stream = openFileInput("service_datastore.json");
			stream = new GZIPInputStream(stream);
			Gson gson = new Gson();

			DownloadState state = gson.fromJson(new InputStreamReader(stream),
					DownloadState.class);

			if (state.tasks != null) {
				tasks.clear();
				tasks.addAll(state.tasks);
			}

			if (state.offsets != null) {
				lastNotifiedTimes.clear();
				lastNotifiedTimes.putAll(state.offsets);
			}
		} catch (Exception ex) {
			return;
		} finally {
			try {
				stream.close();
			} catch (Exception ex2) {
			}
		}
	}

	/**
	 * After a restart no worker is left, so tasks saved as Running would never progress. Setting
	 * them back to Queued lets startQueuedTasks start them again.
	 */
	private void requeueRunningTasks() {
		for (DownloadItem task : tasks) {
			if (task.status == TaskStatus.Running) {
				task.status = TaskStatus.Queued;
			}
		}
	}

	private void startQueuedTasks() {
		// Free slots are the cap minus the busy workers. With one download active, capacity is 1,
		// so only the first Queued task in list order starts on this pass.
		int capacity = maxConcurrentDownloads - executor.getActiveCount();
		// Iterating a copy lets clients add or remove tasks meanwhile without breaking the loop.
		ArrayList<DownloadItem> copy = new ArrayList<DownloadItem>(tasks);
		for (int iTask = 0; (iTask < copy.size()) && (capacity > 0); iTask++) {
			DownloadItem task = copy.get(iTask);
			if (task.status == TaskStatus.Queued) {
				// The task becomes Running before submission, so a later pass skips it.
				setTaskStatus(task, TaskStatus.Running);
				executor.execute(new DownloadTask(this, task));
				capacity--;
			}
		}
	}

	/**
	 * Runs on the main looper and reschedules itself every 700 ms until the service is destroyed.
	 * Listeners hear only when at least one download is tracked.
	 */
	private void dispatchProgress() {
		ArrayList<ProgressHistory> tasks = new ArrayList<ProgressHistory>(
				progressByUrl.size());

		for (String key : progressByUrl.keySet()) {
			ProgressHistory chart = progressByUrl.get(key);
			chart.recordSample(chart.task.bytesRead);
			tasks.add(chart);
		}

		if (!tasks.isEmpty()) {
			for (DownloadServiceListener l : listeners) {
				l.onHistoryChanged(tasks);
			}
		}

		notifier.onTaskUpdated(null);

		// Schedule the next update in 700 ms
		if (running) {
			updateHandler.sendEmptyMessageDelayed(
					1000, 700);
		}
	}

	public ProgressHistory getProgress(String key) {
		return progressByUrl.get(key);
	}

	/**
	 * Interrupting under the lock ends the thread's wait at once. If the thread is busy instead,
	 * its interrupt flag stays set and its next wait throws immediately, so the wake-up still
	 * takes effect.
	 */
	void wakeUp() {
		synchronized (lock) {
			wakeupThread.interrupt();
		}
	}

	public void addListener(DownloadServiceListener listener) {
		listeners.add(listener);
	}

	/**
	 * Pausing first posts a Paused status for a Queued or Running task before the task leaves the
	 * list.
	 */
	public void removeTask(DownloadItem task) {
		pauseTask(task.uuid);
		tasks.remove(task);
	}

	/**
	 * previousBytes gets the current time in milliseconds, and bytesRead restarts from savedBytes
	 * plus resumePoint: 1000 saved and 500 resumed give 1500.
	 */
	void scheduleNextAttempt(DownloadItem task, long resumePoint) {
		task.previousBytes = System.currentTimeMillis();
		task.bytesRead = task.savedBytes + resumePoint;
	}

	/**
	 * The status is written at once on the caller's thread, while listeners and the notifier run
	 * later on the main looper. A DownloadComplete status also removes all finished tasks, and
	 * listeners then get onTasksChanged instead of onStatusChanged.
	 */
	void setTaskStatus(DownloadItem task, TaskStatus status) {
		task.status = status;
		final List<DownloadItem> removedTasks = status == TaskStatus.DownloadComplete ? removeCompletedTasks()
				: null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadServiceListener listener : listeners) {
					if (removedTasks == null) {
						listener.onStatusChanged(task, status);
					} else {
						listener.onTasksChanged(removedTasks);
					}
				}
				notifier.onTaskUpdated(task);
			}
		});

	}

	/**
	 * Rejection shows only in task.status: InvalidTask for an empty fileName, and
	 * RejectedOnDuplicate when checkDuplicate finds the name. A null task is dropped. An accepted
	 * task gets an id, Queued status and its added time, and joins the end of the list.
	 */
	public void enqueue(DownloadItem task, boolean checkDuplicate) {
		if (task == null || org.apache.commons.lang3.StringUtils.isEmpty(task.fileName)) {
			if (task != null) {
				task.status = TaskStatus.InvalidTask;
			}
			wakeUp();
			return;
		}

		if (checkDuplicate && isDuplicate(task)) {
			task.status = TaskStatus.RejectedOnDuplicate;
			wakeUp();
			return;
		}
		task.generateId();
		task.status = TaskStatus.Queued;
		task.addedTime = System.currentTimeMillis();
		tasks.add(task);
		wakeUp();
	}

	public List<DownloadItem> getTasks() {
		return tasks;
	}

	public void removeListener(DownloadServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Only Queued or Running tasks pause. A null uuid, no match or any other status returns false
	 * and changes nothing.
	 */
	public boolean pauseTask(String uuid) {
		if (uuid != null) {
			DownloadItem task = null;
			for (DownloadItem t : tasks) {
				if (t.uuid.equals(uuid)) {
					task = t;
					break;
				}
			}
			if (task == null) {
				return false;
			}
			switch (task.status) {
			case Queued:
			case Running:
				setTaskStatus(task, TaskStatus.Paused);
				wakeUp();
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	public boolean isHdVideoEnabled() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(DownloadService.this);
		String key = DownloadService.this
				.getString(R.string.pref_download_hd_video_key);
		return pref.getBoolean(key, true);
	}

	/**
	 * Only Paused or DownloadError tasks qualify. Anything else, a null uuid or no match returns
	 * false.
	 */
	public boolean resumeTask(String uuid) {
		if (uuid != null) {
			DownloadItem task = null;
			for (DownloadItem t : tasks) {
				if (t.uuid.equals(uuid)) {
					task = t;
					break;
				}
			}
			if (task == null) {
				return false;
			}
			switch (task.status) {
			case Paused:
			case DownloadError:
				task.retries = 0;
				setTaskStatus(task, TaskStatus.Queued);
				wakeUp();
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * Matches the id against fileName, not uuid; a null or empty id returns null.
	 */
	public DownloadItem findTask(String id) {
		if (!org.apache.commons.lang3.StringUtils.isEmpty(id)) {
			for (DownloadItem t : tasks) {
				if (id.equals(t.fileName)) {
					return t;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * The file path of a task still in the list for this video, else null.
	 */
	public String getFilePath(String videoId) {
		DownloadItem task = findTask(videoId);
		return task == null ? null : task.filePath;
	}

	public void retryFailedTasks() {
		ArrayList<DownloadItem> copy = new ArrayList<DownloadItem>(tasks);
		for (DownloadItem task : copy) {
			if (task.status == TaskStatus.DownloadError) {
				resumeTask(task.uuid);
			}
		}
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			dispatchProgress();
			return true;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public DownloadService() {
		progressByUrl = new HashMap<String, ProgressHistory>();
		mainHandler = new Handler(Looper.getMainLooper());
		updateHandler = new Handler(Looper.getMainLooper(), this);
		tasks = Collections.synchronizedList(new LinkedList<DownloadItem>());
		queue = new LinkedBlockingDeque<Runnable>();

		// Core and maximum size are both 2 and the queue is unbounded, so at most two downloads
		// run and extra jobs wait in the queue.
		executor = new ThreadPoolExecutor(maxConcurrentDownloads,
				maxConcurrentDownloads, 60L,
				TimeUnit.SECONDS, queue);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ensureDownloadDirectory();

		// State loads before the thread starts, so the thread's first pass sees the restored
		// tasks.
		loadState();

		wakeupThread = new Thread(this,
				"download-service-wakeup-thread");

		wakeupThread.start();

		notifier = new DownloadNotifier(this);

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
						.getSimpleName());

		wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass()
						.getSimpleName());
		// Because the lock is not reference counted, one release frees it.
		wifiLock.setReferenceCounted(false);
	}

	@Override
	public void onDestroy() {
		// Clearing running and interrupting the thread lets it finish its current pass and reach
		// shutdownNow. Removing the pending messages stops the progress tick.
		running = false;
		wakeupThread.interrupt();
		updateHandler.removeMessages(1000);

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		if (wifiLock.isHeld()) {
			wifiLock.release();
		}

		super.onDestroy();
	}

	@Override
	@SuppressLint("Wakelock")
	public void run() {
		while (running) {
			// Poll quickly at startup or after a wake-up, then back off up to two hours
			if (startupPending) {
				pollIntervalMs = 3000L;
			} else {
				// Each quiet pass multiplies the wait by five: 3 s, 15 s, 75 s, 375 s, 1875 s,
				// then the 2 h cap. An interrupt resets the value to 3 s, but the multiply runs
				// first on the next pass, so the wait after a wake-up is 15 s.
				pollIntervalMs *= 5L;
				if (pollIntervalMs > 7200000L) {
					pollIntervalMs = 7200000L;
				}
			}

			synchronized (lock) {
				try {
					lock.wait(pollIntervalMs);
				} catch (InterruptedException ex) {
					pollIntervalMs = 3000L;
				}
			}

			// On the first pass only, interrupted work is requeued and the 700 ms progress tick
			// starts.
			if (startupPending) {
				startupPending = false;
				requeueRunningTasks();
				updateHandler
						.sendEmptyMessageDelayed(
								1000, 700);
			}

			startQueuedTasks();

			saveState();

			// The locks are kept only while the executor has waiting or running work, and never past
			// onDestroy.
			if (running && (queue.size() > 0 || executor.getActiveCount() > 0)) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				if (!wifiLock.isHeld()) {
					wifiLock.acquire();
				}
			} else {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				if (wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		}
		// After the last pass: idle workers end and running downloads are interrupted.
		executor.shutdownNow();
	}
}
