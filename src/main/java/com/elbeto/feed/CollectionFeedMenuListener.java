/*
 * Routes a chosen collection menu item to the matching CollectionAdapter method, using the
 * playlist map and row position captured by the CollectionFeedClickListener that created it.
 */
package com.elbeto.feed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.elbeto.musictube_free.R;

class CollectionFeedMenuListener implements PopupMenu.OnMenuItemClickListener {

    final CollectionFeedClickListener parent;

    CollectionFeedMenuListener(CollectionFeedClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.playlist_feed_rename:
                parent.adapter.renamePlaylist(parent.playlist, parent.position);
                break;
            case R.id.playlist_feed_delete:
                parent.adapter.removePlaylist(parent.playlist);
                break;
            case R.id.playlist_feed_bgplay:
                parent.adapter.startBackgroundPlay(parent.playlist);
                break;
            default:
                break;
        }
        // Returns true for every item, unknown ones included, so the click is always reported as
        // consumed.
        return true;
    }

}
