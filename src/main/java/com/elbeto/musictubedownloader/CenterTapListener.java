/*
 * Works through the player's barAnimator, handler and hideControlsTask: it starts the control
 * animation, then schedules the hide again.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * A tap on the center area toggles the controls. It is ignored while a fade runs, then restarts
 * the 3 s auto-hide.
 */
class CenterTapListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  CenterTapListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    if (this.player.barAnimator == null)
    {
      this.player.animateControls();
      // Clears every pending callback and message on the player's handler, not only an earlier
      // hide, before the new hide is posted.
      this.player.handler.removeCallbacksAndMessages(null);
      this.player.handler.postDelayed(this.player.hideControlsTask, 3000L);
    }
  }
}
