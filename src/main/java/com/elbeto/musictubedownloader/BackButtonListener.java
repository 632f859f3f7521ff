/*
 * On a click, closes the screen by calling finish on the VideoPlayer it was built with.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Back button: closes the player.
 */
class BackButtonListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  BackButtonListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.finish();
  }
}
