package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Hands playback to the background and shows the home screen.
 */
class VideoPlayer$12
  implements View.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$12(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.minimizeToHome();
  }
}
