package com.elbeto.musictubedownloader;

/**
 * Posted on the main thread by the polling loop to refresh the seek bar.
 */
class VideoPlayer$3
  implements Runnable
{
  final VideoPlayer player;

  VideoPlayer$3(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void run()
  {
    this.player.refreshProgress();
  }
}
