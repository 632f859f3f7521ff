package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Play/pause button: toggles playback through openCollection.
 */
class VideoPlayer$14
  implements View.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$14(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.openCollection();
  }
}
