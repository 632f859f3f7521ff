package com.elbeto.musictubedownloader;

import android.os.Bundle;
import android.view.View;

/**
 * Share button: shares the entry now playing.
 */
class VideoPlayer$11
  implements View.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$11(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.shareVideo((Bundle)this.player.playList.get(this.player.playPosition));
  }
}
