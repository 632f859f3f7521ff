/*
 * Click listener that passes the playList entry at the player's playPosition to
 * VideoPlayer.shareVideo; playPosition must be a valid index.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Share button: shares the entry now playing.
 */
class ShareButtonListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  ShareButtonListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.shareVideo(this.player.playList.get(this.player.playPosition));
  }
}
