/*
 * Holds no state of its own; every click goes to VideoPlayer.togglePlayPause, which decides
 * whether to play or pause.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Play/pause button: toggles playback through togglePlayPause.
 */
class PlayPauseListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  PlayPauseListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.togglePlayPause();
  }
}
