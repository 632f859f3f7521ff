/*
 * Click listener that passes the playList entry at the player's playPosition to
 * VideoPlayer.downloadVideo; playPosition must be a valid index into playList.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Download button: queues the entry now playing.
 */
class DownloadButtonListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  DownloadButtonListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.downloadVideo(this.player.playList.get(this.player.playPosition));
  }
}
