package com.elbeto.musictubedownloader;

/**
 * Refits the video to the container after a configuration change.
 */
class VideoPlayer$5
  implements Runnable
{
  final VideoPlayer player;

  VideoPlayer$5(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void run()
  {
    this.player.fitVideoToBox();
  }
}
