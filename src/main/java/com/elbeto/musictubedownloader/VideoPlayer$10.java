package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Back button: closes the player.
 */
class VideoPlayer$10
  implements View.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$10(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.finish();
  }
}
