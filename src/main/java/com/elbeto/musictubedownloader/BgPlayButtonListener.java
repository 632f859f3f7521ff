/*
 * On a click, hands playback over through VideoPlayer.minimizeToHome; the listener keeps no state
 * of its own.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Hands playback to the background and shows the home screen.
 */
class BgPlayButtonListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  BgPlayButtonListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.minimizeToHome();
  }
}
