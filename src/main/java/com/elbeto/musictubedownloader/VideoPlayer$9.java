package com.elbeto.musictubedownloader;

import android.os.Bundle;
import android.view.View;

/**
 * Collection button: adds the entry now playing through playVideo.
 */
class VideoPlayer$9
  implements View.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$9(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.playVideo((Bundle)this.player.playList.get(this.player.playPosition));
  }
}
