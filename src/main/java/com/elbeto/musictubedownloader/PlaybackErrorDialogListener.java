/*
 * Dialog click listener that ignores which button was pressed, so any button on the playback error
 * dialog calls VideoPlayer.finish.
 */
package com.elbeto.musictubedownloader;

import android.content.DialogInterface;

/**
 * Dialog button for a playback error: closes the player.
 */
class PlaybackErrorDialogListener
  implements DialogInterface.OnClickListener
{
  final VideoPlayer player;

  PlaybackErrorDialogListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.player.finish();
  }
}
