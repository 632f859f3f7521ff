/*
 * Runnable that calls VideoPlayer.refreshProgress on the thread whose handler it is posted to.
 */
package com.elbeto.musictubedownloader;

/**
 * Posted on the main thread by the polling loop to refresh the seek bar.
 */
class ProgressUpdateTask
  implements Runnable
{
  final VideoPlayer player;

  ProgressUpdateTask(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    this.player.refreshProgress();
  }
}
