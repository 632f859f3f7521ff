/*
 * Watches the system UI flags of the given view for the player. When all the flags clear while the
 * controls are hidden and no fade is running, it fades the controls in. It then posts
 * HideControlsTask to hide them again after 3000 ms.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * On Amazon devices, when the system UI becomes visible again, the hidden controls are shown too.
 */
class SystemUiVisibilityListener
  implements View.OnSystemUiVisibilityChangeListener
{
  final VideoPlayer player;
  final View view;

  SystemUiVisibilityListener(VideoPlayer player, View view)
  {
    this.player = player;
    this.view = view;
  }

  @Override
  public void onSystemUiVisibilityChange(int paramInt)
  {
    // A visibility of 0 means no system UI flags are set.
    if ((this.view.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) && (this.player.controlsHidden) && (this.player.barAnimator == null))
    {
      this.player.animateControls();
      this.player.handler.postDelayed(this.player.hideControlsTask, 3000L);
    }
  }
}
