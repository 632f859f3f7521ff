/*
 * Common base for the app's screens. onCreate loads the default preferences, takes the shared
 * ImageLoader and both starts and binds DownloadService; the binding sets downloadService and
 * calls onServiceBound, and onDestroy undoes it. Every resume calls refreshContent. The other
 * methods are helpers the screens share: preference reads and writes for sort order, playback
 * flags, network condition and purchase status; action-bar setup; and dialogs that create or
 * rename playlists and change which collections hold a video.
 */
package com.elbeto.musictubedownloader;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.elbeto.data.SortOrder;
import com.elbeto.data.module.PlaylistEntry;
import com.elbeto.download.DownloadBinder;
import com.elbeto.download.DownloadService;
import com.elbeto.musictube_free.R;
import com.elbeto.support.dialog.CustomAlertDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * The base of every screen: binds DownloadService, holds the image loader the adapters take, and
 * keeps the preferences the screens share.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * getClass at construction gives the simple name of the concrete subclass, not BaseActivity.
     */
    protected final String className = getClass().getSimpleName();

    /**
     * The purchase flag in the named preferences. Only the pro edition's purchase sets it.
     */
    protected final String userPurchasedKey = "user_purchased";

    public ImageLoader imageLoader;

    /**
     * Null until the service is bound.
     */
    public DownloadService downloadService;

    protected SharedPreferences preferences;

    /**
     * Its callbacks run on the main thread after binding, and downloadService stays null until the
     * first one arrives.
     */
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast needs the service to return a DownloadBinder from onBind.
            downloadService = ((DownloadBinder) binder).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this only when the service connection is lost, not when
            // unbindService is called.
            downloadService = null;
            onServiceUnbound();
        }
    };

    protected abstract void onServiceBound();

    protected abstract void onServiceUnbound();

    /**
     * Called each time the screen resumes.
     */
    public abstract void refreshContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensurePreferences();
        imageLoader = ImageLoader.getInstance();
        // Started as well as bound, so downloads go on when no screen is bound.
        Intent service = new Intent(this, DownloadService.class);
        startService(service);
        bindService(service, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        // unbindService does not lead to onServiceDisconnected, so the field is cleared here and
        // onServiceUnbound is called once by hand, and only if a service was bound.
        unbindService(downloadConnection);
        if (downloadService != null) {
            downloadService = null;
            onServiceUnbound();
        }
        super.onDestroy();
    }

    /**
     * Every preference reader and writer below calls this first, so the field is always set before
     * use.
     */
    protected void ensurePreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    /**
     * A separate preference file, iap_store, apart from the default preferences where iap_status
     * is written.
     */
    public SharedPreferences getNamedPreferences() {
        return getSharedPreferences("iap_store", Context.MODE_PRIVATE);
    }

    public void saveIapStatus(boolean purchased) {
        ensurePreferences();
        // Goes to the default preferences, not to iap_store; commit blocks until the value is
        // written.
        preferences.edit().putBoolean("iap_status", purchased).commit();
    }

    /**
     * Opens the pro edition's page in the app store.
     */
    public void openProPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elbeto.musictube"));
        // NEW_TASK lets the store app open in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void setupActionBar(boolean up) {
        // getActionBar can return null when the theme has no action bar, so every use is guarded.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(up);
            actionBar.setHomeButtonEnabled(up);
        }
    }

    protected void setActionBarEnabled(boolean enabled) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (enabled) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    protected void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    /**
     * The order chosen on the collection screens, which the collection and download lists share;
     * Chronological when nothing is stored.
     */
    SortOrder loadSortType() {
        ensurePreferences();
        // Gives back the enum through SortOrder.parse of the stored string; when nothing is
        // stored, Chronological's own string is parsed.
        return SortOrder.parse(preferences.getString("collection_sort_type", SortOrder.Chronological.toString()));
    }

    /**
     * commit() writes synchronously. The enum's toString() form is stored, and loadSortType
     * reads it back through SortOrder.parse.
     */
    void saveSortType(SortOrder sortOrder) {
        ensurePreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("collection_sort_type", sortOrder.toString());
        edit.commit();
    }

    public boolean isPlayHdEnabled() {
        ensurePreferences();
        // Both playback flags default to true when they were never stored.
        return preferences.getBoolean("play_hd_video", true);
    }

    public boolean isPlayNextEnabled() {
        ensurePreferences();
        return preferences.getBoolean("play_next_video", true);
    }

    /**
     * True makes the players take the lowest format (SearchResultActivity's hidden queries set it).
     */
    public void saveNetworkCondition(boolean poor) {
        ensurePreferences();
        preferences.edit().putBoolean("secret_network_condition", poor).commit();
    }

    public boolean isSecretNetworkCondition() {
        ensurePreferences();
        // Defaults to false, which is the normal network condition.
        return preferences.getBoolean("secret_network_condition", false);
    }

    /**
     * Asks for a playlist title. A null id creates a playlist and hands its map to onCreated; an
     * id renames that playlist and hands the new title to onRenamed. Either listener may be null.
     */
    public void showPlaylistDialog(final String playlistId, final OnItemSelectedListener onCreated,
            final OnTitleSelectedListener onRenamed) {
        final EditText titleField = new EditText(this);
        titleField.setSingleLine(true);
        CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(this);
        dialog.setTitleText(getString(playlistId == null ? R.string.action_new_playlist : R.string.rename_playlist));
        dialog.setMessageHidden(true);
        dialog.addCustomView(titleField, this);
        dialog.setPositiveButton(getString(R.string.positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String title = titleField.getText().toString().trim();
                // A blank or whitespace-only title changes nothing and calls neither listener.
                if (title.isEmpty()) {
                    return;
                }
                if (playlistId == null) {
                    // The new id is "playlist_" followed by System.currentTimeMillis() at the
                    // moment of the click.
                    Map<String, Object> created = PlaylistCollections.createPlaylist(
                            "playlist_" + System.currentTimeMillis(), title, "");
                    if (onCreated != null) {
                        onCreated.onItemSelected(created);
                    }
                } else {
                    // Only the title is changed here, and the new title is what onRenamed
                    // receives.
                    PlaylistCollections.updatePlaylist(playlistId, title, -1, null, null);
                    if (onRenamed != null) {
                        onRenamed.onTitleSelected(title);
                    }
                }
            }
        });
        dialog.setNegativeButton(getString(android.R.string.cancel), null);
        CustomAlertDialogBuilder.showDialog(dialog);
    }

    /**
     * Lists the collections, checked where the video is in, with the new-playlist entry last.
     * Picking a collection adds the video to it, or removes it where it is already in; the
     * new-playlist entry creates a playlist and adds the video to it.
     */
    public void addToCollection(final Map<String, Object> video) {
        final List<PlaylistEntry> entries = PlaylistCollections.getCollectionItems(this, video.get("video_id").toString());
        // The new-playlist entry is appended last, so its index is always entries.size() - 1,
        // which the click handler checks.
        entries.add(PlaylistEntry.createNewPlaylistEntry(this));
        String[] titles = new String[entries.size()];
        // The starting check marks come from isSelected on each entry.
        boolean[] checked = new boolean[entries.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = entries.get(i).getTitle();
            checked[i] = entries.get(i).isSelected();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.collection_activity)
                .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each tap closes the dialog, so one tap makes one change; the next call
                        // builds the list again.
                        dialog.dismiss();
                        PlaylistEntry entry = entries.get(which);
                        // The last index is the new-playlist entry: the video is added only once
                        // the new playlist's map comes back through onCreated.
                        if (which == entries.size() - 1) {
                            showPlaylistDialog(null, new OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(Map<String, Object> created) {
                                    PlaylistCollections.addVideoToCollection(BaseActivity.this, video,
                                            created.get("playlist_id").toString(), created.get("playlist_title").toString());
                                }
                            }, null);
                        } else if (entry.isSelected()) {
                            PlaylistCollections.removeVideoFromCollection(BaseActivity.this, video, entry.getName(), entry.getTitle());
                        } else {
                            PlaylistCollections.addVideoToCollection(BaseActivity.this, video, entry.getName(), entry.getTitle());
                        }
                    }
                })
                .show();
    }
}
