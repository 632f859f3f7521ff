/*
 * Delayed retry from surfaceChanged: it attaches the current surface to the shared player if both
 * exist when it runs.
 */
package com.elbeto.musictubedownloader;

class DisplayRetryTask
  implements Runnable
{
  final VideoPlayer player;

  DisplayRetryTask(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    if ((MTDApp.mediaPlayer != null) && (this.player.surfaceHolder != null))
      MTDApp.mediaPlayer.setDisplay(this.player.surfaceHolder);
  }
}
