package com.elbeto.musictubedownloader;

/**
 * Delayed retry to attach the display, in case there is still no player or surface.
 */
class VideoPlayer$2
  implements Runnable
{
  final VideoPlayer player;

  VideoPlayer$2(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void run()
  {
    if ((MTDApp.mediaPlayer != null) && (this.player.surfaceHolder != null))
      MTDApp.mediaPlayer.setDisplay(this.player.surfaceHolder);
  }
}
