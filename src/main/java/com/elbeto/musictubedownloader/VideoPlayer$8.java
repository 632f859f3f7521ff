package com.elbeto.musictubedownloader;

import android.os.Bundle;
import android.view.View;

/**
 * Download button: queues the entry now playing.
 */
class VideoPlayer$8
  implements View.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$8(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.downloadVideo((Bundle)this.player.playList.get(this.player.playPosition));
  }
}
