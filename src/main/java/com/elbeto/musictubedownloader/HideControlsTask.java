/*
 * Runnable posted with a delay, for example 3000 ms after a seek drag ends. A run during a fade,
 * or while the controls are hidden, does nothing.
 */
package com.elbeto.musictubedownloader;

/**
 * Auto-hide: fades the controls out only if they are shown and idle.
 */
class HideControlsTask
  implements Runnable
{
  final VideoPlayer player;

  HideControlsTask(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void run()
  {
    if ((this.player.barAnimator == null) && (!this.player.controlsHidden))
      this.player.animateControls();
  }
}
