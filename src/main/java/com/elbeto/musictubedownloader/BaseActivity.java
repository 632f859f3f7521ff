package com.elbeto.musictubedownloader;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.elbeto.download.DownloadBinder;
import com.elbeto.download.DownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The base of every screen: binds DownloadService, holds the image loader the adapters take, and
 * keeps the preferences the screens share.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected final String className = getClass().getSimpleName();

    /**
     * The purchase flag in the named preferences. Only the pro edition's purchase sets it.
     */
    protected final String userPurchasedKey = "user_purchased";

    public ImageLoader iapStore;

    /**
     * Null until the service is bound.
     */
    public DownloadService downloadService;

    protected SharedPreferences preferences;

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            downloadService = ((DownloadBinder) binder).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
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
        iapStore = ImageLoader.getInstance();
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
        unbindService(downloadConnection);
        if (downloadService != null) {
            downloadService = null;
            onServiceUnbound();
        }
        super.onDestroy();
    }

    protected void ensurePreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    public SharedPreferences getNamedPreferences() {
        return getSharedPreferences("iap_store", Context.MODE_PRIVATE);
    }

    public void saveIapStatus(boolean purchased) {
        ensurePreferences();
        preferences.edit().putBoolean("iap_status", purchased).commit();
    }

    /**
     * Opens the pro edition's page in the app store.
     */
    public void openProPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elbeto.musictube"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    protected void setupActionBar(boolean up) {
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

    public boolean isPlayHdEnabled() {
        ensurePreferences();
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
        return preferences.getBoolean("secret_network_condition", false);
    }
}
