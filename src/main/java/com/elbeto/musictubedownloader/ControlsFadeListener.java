/*
 * Ends each control fade started by animateControls: it flips controlsHidden and clears
 * barAnimator so that the next fade can start.
 */
package com.elbeto.musictubedownloader;

import android.animation.Animator;
import android.util.Log;

class ControlsFadeListener
  implements Animator.AnimatorListener
{
  final VideoPlayer player;

  ControlsFadeListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onAnimationCancel(Animator paramAnimator)
  {
  }

  @Override
  public void onAnimationEnd(Animator paramAnimator)
  {
    // Toggling here makes controlsHidden match the alpha the bars have just reached.
    this.player.controlsHidden = (!this.player.controlsHidden);
    this.player.barAnimator = null;
    Log.d(this.player.className, "hidden bar area? " + this.player.controlsHidden);
  }

  @Override
  public void onAnimationRepeat(Animator paramAnimator)
  {
  }

  @Override
  public void onAnimationStart(Animator paramAnimator)
  {
  }
}
