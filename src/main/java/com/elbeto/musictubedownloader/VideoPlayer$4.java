package com.elbeto.musictubedownloader;

/**
 * Auto-hide: fades the controls out only if they are shown and idle.
 */
class VideoPlayer$4
  implements Runnable
{
  final VideoPlayer player;

  VideoPlayer$4(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void run()
  {
    if ((this.player.barAnimator == null) && (!this.player.controlsHidden))
      this.player.animateControls();
  }
}
