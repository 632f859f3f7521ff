package com.elbeto.musictubedownloader;

/**
 * The launcher: the channel drawer and the uploads and playlists tabs.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onServiceBound() { }

    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() { }
}
