/*
 * Runnable that calls VideoPlayer.fitVideoToBox, so the fit can be posted to a handler and run
 * later.
 */
package com.elbeto.musictubedownloader;

/**
 * Refits the video to the container after a configuration change.
 */
class FitVideoTask
  implements Runnable
{
  final VideoPlayer player;

  FitVideoTask(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    this.player.fitVideoToBox();
  }
}
