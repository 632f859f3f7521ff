package com.elbeto.musictubedownloader;

import android.view.View;

/**
 * Collection button: adds the entry now playing through addVideoToCollection.
 */
class CollectionButtonListener
  implements View.OnClickListener
{
  final VideoPlayer player;

  CollectionButtonListener(VideoPlayer player)
  {
    this.player = player;
  }

  @Override
  public void onClick(View paramView)
  {
    this.player.addVideoToCollection(this.player.playList.get(this.player.playPosition));
  }
}
