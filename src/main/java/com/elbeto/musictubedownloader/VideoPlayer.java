/*
 * Full-screen player that plays one entry of a playlist in the shared MTDApp.mediaPlayer, drawn on
 * a SurfaceView, with fading control bars. onCreate reads the list, the index and an optional
 * resume position from the intent extras; once the service is bound a VideoUrlTask starts, and
 * loadSource takes either a stream or file address or a "reason=" error text. loadSource resets
 * the shared player, sets the source and prepares it asynchronously; onPrepared sizes the surface,
 * seeks to any resume position and starts playback. While the activity is resumed a background
 * thread posts a progress task to the main handler every 350 ms. That handler also holds the
 * delayed hide-controls task, and many paths clear it.
 */
package com.elbeto.musictubedownloader;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeto.bgplay.PlaybackController;
import com.elbeto.data.DataUtils;
import com.elbeto.data.ImageOptions;
import com.elbeto.download.DownloadItem;
import com.elbeto.download.TaskStatus;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;
import com.elbeto.support.dialog.CustomAlertDialogBuilder;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPlayer
  extends BaseActivity
  implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, Runnable
{
  /**
   * Main-looper handler shared by the progress posts and the hide-controls task;
   * removeCallbacksAndMessages(null) on it drops both kinds at once.
   */
  Handler handler;
  boolean offlineFlag;
  /**
   * Entries are Bundles read by the keys video_id, video_title and video_pic.
   */
  ArrayList<Bundle> playList;
  int playPosition;
  private Runnable progressUpdateTask = new ProgressUpdateTask(this);
  /**
   * Resume point in milliseconds, applied once in onPrepared; -1 means start from the beginning.
   */
  private int alreadyPlayedPosition = -1;
  /**
   * Loop condition for the update thread: set true in onResume and false in onPause.
   */
  private boolean updating = false;
  /**
   * Non-null only while a fade is running; ControlsFadeListener resets it to null when the fade
   * ends.
   */
  Animator barAnimator;
  private ViewGroup container;
  private SurfaceView videoSurface;
  private TextView currentTimeText;
  private TextView durationText;
  private TextView titleText;
  private ImageView controlButton;
  private ImageView downloadButton;
  private ImageView collectionButton;
  private ImageView shareButton;
  private ImageView backButton;
  private ImageView bgPlayButton;
  private ProgressBar loadingBar;
  private ImageView thumbnail;
  private Thread updateThread;
  Runnable hideControlsTask = new HideControlsTask(this);
  private VideoUrlTask loadTask;
  /**
   * togglePlayPause acts only while prepared is true and seeking is false.
   */
  boolean prepared = false;
  boolean seeking = false;
  private SeekBar seekBar;
  /**
   * Last value given to loadSource, which minimizeToHome passes on to PlaybackController.
   */
  private String source = null;
  SurfaceHolder surfaceHolder;
  private View.OnClickListener playPauseListener = new PlayPauseListener(this);
  /**
   * Flipped only when a fade ends, so during a fade it still holds the state the bars are leaving.
   */
  boolean controlsHidden = false;

  /**
   * Moves to the entry after position and wraps to 0 past the end. It skips entries whose download
   * task exists but is not complete, but not the entry just played, so a round always ends there.
   */
  private void playNext(int position)
  {
    // With 3 entries and position 2, next becomes 3, which is past the end, so it wraps to 0.
    int next = position + 1;
    if (next >= this.playList.size())
      next = 0;
    String videoId = this.playList.get(next).getString("video_id");
    if (this.downloadService != null)
    {
      DownloadItem task = this.downloadService.findTask(videoId);
      // With no download service, no entry is skipped. For example, if entry 1 of 3 is playing and
      // entry 2 has an unfinished task, the call recurses from 2, wraps to 0 and stops at 1 at the
      // latest.
      if ((task != null) && (task.status != TaskStatus.DownloadComplete) && (next != this.playPosition))
      {
        playNext(next);
        return;
      }
    }
    VideoPlayerLauncher.startPlaybackAnimated(this, this.playList, next, this.offlineFlag, false);
  }

  final void togglePlayPause()
  {
    // While preparing or seeking, taps are ignored.
    if ((this.prepared) && (!this.seeking))
    {
      Log.d(this.className, "process clicking on center button.");
      if (MTDApp.mediaPlayer.isPlaying())
      {
        this.controlButton.setImageResource(R.drawable.player_play);
        MTDApp.mediaPlayer.pause();
        // Clearing the handler on pause cancels any pending hide, so the controls stay on screen
        // while paused.
        this.handler.removeCallbacksAndMessages(null);
      }
      else
      {
        this.thumbnail.setVisibility(View.INVISIBLE);
        this.controlButton.setImageResource(R.drawable.player_pause);
        MTDApp.mediaPlayer.start();
        this.handler.removeCallbacksAndMessages(null);
        // On resume the bars fade out after 3 seconds unless something clears the handler first.
        this.handler.postDelayed(this.hideControlsTask, 3000L);
      }
    }
  }

  private void updateProgress()
  {
    // A duration of 0 or less means no duration is known yet, so nothing is drawn.
    if (MTDApp.mediaPlayer.getDuration() <= 0)
      return;
    int position = MTDApp.mediaPlayer.getCurrentPosition();
    this.currentTimeText.setText(DataUtils.formatDuration(position));
    this.seekBar.setProgress(position);
  }

  /**
   * Fades the top, bottom and center bars together over 300 ms: to alpha 1 when controlsHidden is
   * true, otherwise to 0. Each fade starts from the bar's current alpha.
   */
  final void animateControls()
  {
    int[] barIds = { R.id.video_player_top, R.id.video_player_bottom, R.id.video_player_center };
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator[] animators = new ObjectAnimator[barIds.length];
    int count = barIds.length;
    for (int index = 0; index < count; ++index)
    {
      View bar = findViewById(barIds[index]);
      float[] alphas = new float[2];
      alphas[0] = bar.getAlpha();
      if (this.controlsHidden)
        alphas[1] = 1.0F;
      else
        alphas[1] = 0.0F;
      animators[index] = ObjectAnimator.ofFloat(bar, "alpha", alphas);
      animators[index].setDuration(300L);
    }
    animatorSet.playTogether(animators);
    animatorSet.start();
    animatorSet.addListener(new ControlsFadeListener(this));
    // On Amazon devices the system UI is also dimmed when the bars are hidden.
    if ((DataUtils.isAmazonDevice()) && (!this.controlsHidden))
      SystemUiHelper.setLowProfile(this.container);
    this.barAnimator = animatorSet;
  }

  /**
   * Fits the surface inside the container while keeping the video's aspect ratio.
   */
  final void fitVideoToBox()
  {
    int width = this.container.getWidth();
    int height = this.container.getHeight();
    float videoWidth = MTDApp.mediaPlayer.getVideoWidth();
    float videoHeight = MTDApp.mediaPlayer.getVideoHeight();
    // A video size of zero means no size is known yet, so the layout is left unchanged.
    if ((videoWidth <= 0.0F) || (videoHeight <= 0.0F))
      return;
    Log.d(this.className, String.format("start video playback @ %d - video %dx%d - box %dx%d",
        MTDApp.mediaPlayer.getCurrentPosition(), (int)videoWidth, (int)videoHeight, width, height));
    float aspectRatio = videoWidth / videoHeight;
    // Whichever side scales less limits the fit. For a 1920x1080 box and a 640x480 video, the
    // ratios are 3 and 2.25, so the height is kept and the width becomes 1.333 × 1080 = 1440.
    if (width / videoWidth > height / videoHeight)
      width = (int)(aspectRatio * height);
    else
      height = (int)(width / aspectRatio);
    Log.d(this.className, String.format("Scaled to %dx%d", width, height));
    ViewGroup.LayoutParams layoutParams = this.videoSurface.getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    this.videoSurface.setLayoutParams(layoutParams);
  }

  /**
   * Hands playback over to PlaybackController with the current position, or -1 when there is no
   * player, then shows the home screen.
   */
  final void minimizeToHome()
  {
    int position;
    if (MTDApp.mediaPlayer != null)
      position = MTDApp.mediaPlayer.getCurrentPosition();
    else
      position = -1;
    PlaybackController.start(this, this.playList, this.playPosition, position, this.source, this.offlineFlag);
    Intent homeIntent = new Intent("android.intent.action.MAIN");
    homeIntent.addCategory("android.intent.category.HOME");
    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(homeIntent);
    // super.finish skips the slide-out transition that this class's finish adds.
    super.finish();
  }

  /**
   * Needs a network connection. The download service enqueue runs first and whatever the cache
   * check finds.
   */
  public void downloadVideo(Bundle video)
  {
    if (!DataUtils.isNetworkAvailable(this))
    {
      Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      return;
    }
    String videoId = video.getString("video_id");
    String videoTitle = video.getString("video_title");
    this.downloadService.enqueue(new DownloadItem(videoId, videoTitle), true);
    refreshOptionsMenu();
    List downloads = CacheStore.getList("download_video_cache_map");
    // The cached list holds maps keyed by video_id. A match only shows a toast; with no match the
    // video goes to the front of the list and the list is saved again.
    if ((downloads != null) && (!downloads.isEmpty()))
    {
      int size = downloads.size();
      int found = 0;
      for (int index = 0; index < size; ++index)
        if (((Map)downloads.get(index)).get("video_id").toString().equals(videoId))
        {
          Toast.makeText(this, getString(R.string.already_downloading), Toast.LENGTH_SHORT).show();
          found = 1;
        }
      if (found == 0)
      {
        downloads.add(0, DataUtils.bundleToVideoMap(video));
        CacheStore.putList("download_video_cache_map", downloads);
        Toast.makeText(this, getString(R.string.adding_download_v2, "\"" + videoTitle + "\" "), Toast.LENGTH_SHORT).show();
      }
    }
    else
    {
      // With no cached list, or an empty one, a new list holding only this video is stored.
      ArrayList newList = new ArrayList();
      newList.add(DataUtils.bundleToVideoMap(video));
      CacheStore.putList("download_video_cache_map", newList);
      Toast.makeText(this, getString(R.string.adding_download_v2, "\"" + videoTitle + "\" "), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void finish()
  {
    super.finish();
    overridePendingTransition(R.anim.activity_fadein, R.anim.activity_scroll_to_right);
  }

  public void listenSystemUi(View view)
  {
    view.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, view));
  }

  /**
   * A url starting with "reason=" carries an error message, not a source; the text after the
   * prefix is shown in a dialog that cannot be cancelled.
   */
  public void loadSource(String url)
  {
    this.source = url;
    if (url.startsWith("reason="))
    {
      CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(this);
      dialog.setTitleText(getString(R.string.playback_error));
      dialog.setTitleColor("#ff4444");
      dialog.setDividerColor("#ff4444");
      dialog.setMessageText(url.replace("reason=", ""));
      dialog.setPositiveButton(getString(R.string.positive_button), new PlaybackErrorDialogListener(this));
      dialog.setCancelable(false);
      if (!isFinishing())
        CustomAlertDialogBuilder.showDialog(dialog);
    }
    else
    {
      Log.d(this.className, "reset media player");
      try
      {
        // If reset throws, the shared player is replaced by a new instance, so later code always
        // has a player to configure.
        MTDApp.mediaPlayer.reset();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        MTDApp.mediaPlayer = new MediaPlayer();
      }
      Log.d(this.className, "reset done");
      try
      {
        MTDApp.mediaPlayer.setDisplay(this.surfaceHolder);
        // Paths under the app data directory are opened as files. The seek bar's secondary
        // progress is set to full, since the whole file is already on the device.
        if (url.startsWith(getApplicationInfo().dataDir))
        {
          this.seekBar.setSecondaryProgress(this.seekBar.getMax());
          FileInputStream stream = new FileInputStream(url);
          MTDApp.mediaPlayer.setDataSource(stream.getFD());
          // The player keeps its own duplicate of the descriptor.
          stream.close();
        }
        else
          MTDApp.mediaPlayer.setDataSource(url);
        // Every callback goes to this activity; prepareAsync returns at once, and playback
        // continues in onPrepared.
        MTDApp.mediaPlayer.setOnBufferingUpdateListener(this);
        MTDApp.mediaPlayer.setOnCompletionListener(this);
        MTDApp.mediaPlayer.setOnErrorListener(this);
        MTDApp.mediaPlayer.setOnInfoListener(this);
        MTDApp.mediaPlayer.setOnPreparedListener(this);
        MTDApp.mediaPlayer.setOnSeekCompleteListener(this);
        MTDApp.mediaPlayer.setOnVideoSizeChangedListener(this);
        MTDApp.mediaPlayer.prepareAsync();
      }
      catch (Exception e)
      {
        // Any failure while setting the display or the source closes the player with a toast.
        e.printStackTrace();
        Toast.makeText(this, getString(R.string.play_unknown_error), Toast.LENGTH_SHORT).show();
        finish();
      }
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    // A percent of 0 or 1 leaves the bar unchanged. At 50 percent with a 200000 ms max, the
    // secondary progress becomes 100000.
    if ((percent > 1) && (percent < 100) && (this.prepared))
    {
      this.seekBar.setSecondaryProgress(percent * this.seekBar.getMax() / 100);
    }
    else if ((percent == 100) && (this.prepared))
    {
      this.seekBar.setSecondaryProgress(this.seekBar.getMax());
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // When isPlayNextEnabled returns true, the next entry is launched; otherwise the player
    // closes.
    if (isPlayNextEnabled())
    {
      playNext(this.playPosition);
      return;
    }
    finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    if (this.videoSurface != null)
    {
      this.videoSurface.removeCallbacks(null);
      // The refit is posted with a 100 ms delay instead of running at once, after the new
      // configuration is applied.
      this.videoSurface.postDelayed(new FitVideoTask(this), 100L);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setActionBarEnabled(false);
    Bundle extras = getIntent().getExtras();
    this.playList = extras.getParcelableArrayList("video_play_list");
    this.playPosition = extras.getInt("video_play_position");
    this.offlineFlag = extras.getBoolean("video_offline_flag");
    // The resume position is read only when the extra is present; otherwise it stays -1.
    if (extras.containsKey("video_already_played_position"))
      this.alreadyPlayedPosition = extras.getInt("video_already_played_position");
    setContentView(R.layout.player_view);
    // Stops the background controller before this screen uses the shared player.
    PlaybackController.stop(this);
    this.container = ((ViewGroup)findViewById(R.id.video_container));
    // Amazon devices get a fullscreen window plus a system UI listener; other devices only dim the
    // system bars.
    if (DataUtils.isAmazonDevice())
    {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      listenSystemUi(this.container);
    }
    else
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    this.videoSurface = ((SurfaceView)findViewById(R.id.video_surface));
    this.surfaceHolder = this.videoSurface.getHolder();
    this.surfaceHolder.addCallback(this);
    this.handler = new Handler(getMainLooper());
    this.seekBar = ((SeekBar)findViewById(R.id.video_seekbar));
    this.seekBar.setProgress(0);
    // The seek bar stays disabled until onPrepared sets its max to the duration.
    this.seekBar.setEnabled(false);
    this.seekBar.setOnSeekBarChangeListener(new SeekBarDragListener(this));
    this.currentTimeText = ((TextView)findViewById(R.id.video_current_duration));
    this.durationText = ((TextView)findViewById(R.id.video_duration));
    this.titleText = ((TextView)findViewById(R.id.video_player_title));
    this.controlButton = ((ImageView)findViewById(R.id.video_player_control));
    this.thumbnail = ((ImageView)findViewById(R.id.video_thumbnail));
    this.loadingBar = ((ProgressBar)findViewById(R.id.video_loading));
    this.downloadButton = ((ImageView)findViewById(R.id.video_download));
    this.collectionButton = ((ImageView)findViewById(R.id.video_collection));
    this.shareButton = ((ImageView)findViewById(R.id.video_share));
    this.backButton = ((ImageView)findViewById(R.id.video_back));
    this.bgPlayButton = ((ImageView)findViewById(R.id.video_bgplay));
    // A null or empty playlist closes the screen with an error toast instead of wiring the
    // controls.
    if ((this.playList != null) && (!this.playList.isEmpty()))
    {
      this.downloadButton.setOnClickListener(new DownloadButtonListener(this));
      this.collectionButton.setImageResource(R.drawable.player_collection);
      this.collectionButton.setOnClickListener(new CollectionButtonListener(this));
      this.backButton.setOnClickListener(new BackButtonListener(this));
      this.shareButton.setOnClickListener(new ShareButtonListener(this));
      this.bgPlayButton.setOnClickListener(new BgPlayButtonListener(this));
      this.controlButton.setOnClickListener(this.playPauseListener);
      View centerArea = findViewById(R.id.video_player_center);
      centerArea.setClickable(true);
      centerArea.setOnClickListener(new CenterTapListener(this));
      this.titleText.setText(this.playList.get(this.playPosition).getString("video_title"));
      // Until onPrepared runs, the play button is hidden and the loading bar and thumbnail show.
      this.controlButton.setVisibility(View.INVISIBLE);
      this.loadingBar.setVisibility(View.VISIBLE);
      this.thumbnail.setVisibility(View.VISIBLE);
      this.imageLoader.displayImage(this.playList.get(this.playPosition).getString("video_pic"), this.thumbnail, ImageOptions.downloadVideoOptions());
      this.collectionButton.setVisibility(View.VISIBLE);
      // The download button is wired but stays invisible.
      this.downloadButton.setVisibility(View.INVISIBLE);
    }
    else
    {
      Toast.makeText(this, getString(R.string.play_unknown_error), Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.loadTask != null)
    {
      // Cancelling the load task prevents it from going on after the activity is gone.
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    if (MTDApp.mediaPlayer != null)
      MTDApp.mediaPlayer.stop();
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    // The player closes with a toast, as when the source cannot be set; an error from the stop in
    // onDestroy comes after the player closed. Returning true marks the error as handled, so
    // MediaPlayer does not call onCompletion after it.
    if (!isFinishing())
    {
      Toast.makeText(this, getString(R.string.play_unknown_error), Toast.LENGTH_SHORT).show();
      finish();
    }
    return true;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra)
  {
    // Returning false tells MediaPlayer that the info was not handled here.
    switch (what)
    {
    case MediaPlayer.MEDIA_INFO_UNKNOWN:
    case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
    case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
      this.loadingBar.setVisibility(View.GONE);
      break;
    // buffering started
    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
      // When buffering starts, hidden bars are faded back in and any pending hide is cancelled, so
      // the controls stay up while loading.
      if (this.controlsHidden)
        animateControls();
      this.handler.removeCallbacksAndMessages(null);
      this.loadingBar.setVisibility(View.VISIBLE);
      break;
    // buffering ended
    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
      // When buffering ends, visible bars are hidden again after 2 seconds.
      if (!this.controlsHidden)
      {
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(this.hideControlsTask, 2000L);
      }
      this.loadingBar.setVisibility(View.GONE);
      break;
    default:
      break;
    }
    return false;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Pausing goes through togglePlayPause, so the play icon and the handler are updated too; it
    // does nothing while not prepared or while seeking.
    if ((MTDApp.mediaPlayer != null) && (MTDApp.mediaPlayer.isPlaying()))
      togglePlayPause();
    this.updating = false;
    // The interrupt wakes the update thread from its sleep, so it sees updating as false at once.
    this.updateThread.interrupt();
    this.updateThread = null;
    this.handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    this.prepared = true;
    this.seekBar.setEnabled(true);
    // Durations and positions are in milliseconds, so the seek bar's range is the duration in
    // milliseconds.
    int duration = mp.getDuration();
    this.seekBar.setMax(duration);
    this.durationText.setText(DataUtils.formatDuration(duration));
    this.currentTimeText.setText(DataUtils.formatDuration(0L));
    this.handler.postDelayed(this.hideControlsTask, 2000L);
    fitVideoToBox();
    if (this.alreadyPlayedPosition > 0)
    {
      MTDApp.mediaPlayer.seekTo(this.alreadyPlayedPosition);
      // Reset to -1 so that a later prepare does not seek to the same point again.
      this.alreadyPlayedPosition = -1;
    }
    this.loadingBar.setVisibility(View.INVISIBLE);
    this.thumbnail.setVisibility(View.INVISIBLE);
    this.controlButton.setVisibility(View.VISIBLE);
    Log.d(this.className, "video on prepared");
    // A prepare can finish after the activity has started closing; the player is then stopped
    // instead of started.
    if (isFinishing())
    {
      MTDApp.mediaPlayer.stop();
      return;
    }
    Log.d(this.className, "media play start");
    MTDApp.mediaPlayer.start();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    this.updating = true;
    this.updateThread = new Thread(this, "video-player-update-thread");
    this.updateThread.start();
    // Bars that were hidden are faded back in when no fade is running.
    if ((this.controlsHidden) && (this.barAnimator == null))
      animateControls();
    this.thumbnail.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onServiceBound()
  {
    // Loading starts only after the service is bound. THREAD_POOL_EXECUTOR lets the task run in
    // parallel rather than queue behind other AsyncTasks on the default serial executor.
    this.loadTask = new VideoUrlTask(this);
    this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onServiceUnbound()
  {
  }

  @Override
  public void onSeekComplete(MediaPlayer mp)
  {
    this.seeking = false;
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
  }

  public void addVideoToCollection(Bundle video)
  {
    addToCollection(DataUtils.bundleToVideoMap(video));
  }

  @Override
  public void refreshContent()
  {
    // Copies the purchase flag from the named preferences into the saved IAP status.
    if (getNamedPreferences().getBoolean(this.userPurchasedKey, false))
      saveIapStatus(true);
    else
      saveIapStatus(false);
  }

  final void refreshProgress()
  {
    if (MTDApp.mediaPlayer.isPlaying())
      updateProgress();
  }

  // Polls the playback position for the seek bar while the activity is resumed.
  @Override
  public void run()
  {
    while (this.updating)
    {
      // An interrupt from onPause lands here and is ignored; the loop then ends on the updating
      // check.
      try
      {
        Thread.sleep(350L);
      }
      catch (Exception e)
      {
      }
      // The task is posted to the main handler so that it runs on the UI thread.
      this.handler.post(this.progressUpdateTask);
    }
  }

  public void shareVideo(Bundle video)
  {
    String videoId = video.getString("video_id");
    String videoTitle = video.getString("video_title");
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.SUBJECT", videoTitle);
    // The shared text is a short youtu.be link built from the entry's video_id.
    intent.putExtra("android.intent.extra.TEXT", "http://youtu.be/" + videoId);
    startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    // The holder is stored for loadSource and DisplayRetryTask.
    this.surfaceHolder = holder;
    Log.d(this.className, "using new surface, width and height: " + width + "x" + height);
    if (MTDApp.mediaPlayer != null)
    {
      MTDApp.mediaPlayer.setDisplay(this.surfaceHolder);
      return;
    }
    // With no player yet, one retry is posted for a second later.
    new Handler().postDelayed(new DisplayRetryTask(this), 1000L);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    this.surfaceHolder = holder;
    Log.d(this.className, "surface created.");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    // Both the given holder's surface and the stored one are released; the stored holder is then
    // cleared, so later attach attempts find null.
    if (holder.getSurface() != null)
      holder.getSurface().release();
    if (this.surfaceHolder != null)
      this.surfaceHolder.getSurface().release();
    this.surfaceHolder = null;
    Log.d(this.className, "surface destroyed.");
    // Playback pauses and the display is detached, so the player no longer draws to the released
    // surface.
    if ((MTDApp.mediaPlayer != null) && (MTDApp.mediaPlayer.isPlaying()))
      MTDApp.mediaPlayer.pause();
    MTDApp.mediaPlayer.setDisplay(null);
  }
}
