package com.elbeto.musictubedownloader;

import android.content.DialogInterface;

/**
 * Dialog button for a playback error: closes the player.
 */
class VideoPlayer$15
  implements DialogInterface.OnClickListener
{
  final VideoPlayer player;

  VideoPlayer$15(VideoPlayer paramVideoPlayer)
  {
    this.player = paramVideoPlayer;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.player.finish();
  }
}
