/*
 * Turns a seek bar drag into a single MTDApp.mediaPlayer.seekTo when the finger lifts, and
 * suspends the player's auto-hide while the drag lasts. It shares prepared, seeking,
 * controlsHidden and the handler with VideoPlayer. While seeking is true, drags are ignored.
 */
package com.elbeto.musictubedownloader;

import android.widget.SeekBar;

/**
 * Collects a seek target while the user drags and seeks once on release, not on every step.
 */
class SeekBarDragListener
  implements SeekBar.OnSeekBarChangeListener
{
  final VideoPlayer player;
  /**
   * Overwritten on every valid step, so a drag through 10, 20 and 30 seeks once, to 30.
   */
  private int pendingSeek = -1;

  SeekBarDragListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Only user changes count, and only when prepared with no seek already pending.
    if ((fromUser) && (MTDApp.mediaPlayer != null) && (this.player.prepared) && (!this.player.seeking))
      this.pendingSeek = progress;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    // Stops the controls from auto-hiding while the user drags.
    this.player.handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    // removeCallbacksAndMessages(null) clears every pending runnable and message on the handler,
    // not only the hide task, before a fresh hide is posted 3000 ms ahead.
    this.player.handler.removeCallbacksAndMessages(null);
    if (!this.player.controlsHidden)
      this.player.handler.postDelayed(this.player.hideControlsTask, 3000L);
    // -1 means there was no valid drag, so no seek happens.
    if (this.pendingSeek > -1)
    {
      MTDApp.mediaPlayer.seekTo(this.pendingSeek);
      this.player.seeking = true;
      this.pendingSeek = -1;
    }
  }
}
