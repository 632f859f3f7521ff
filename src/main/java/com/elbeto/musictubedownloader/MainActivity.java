/*
 * Builds the launcher screen: a drawer of channels read from JSON, and a ViewPager whose pages
 * stay in step with two action bar tabs, in both directions. A pendingTabSwitch left for the
 * drawer's close runs once in onDrawerClosed. clearTabs then drops the old page fragments so the
 * pages are made again for currentTab. Intents from the download notification or from background
 * playback open the downloads or restore the player, both at creation and when the running
 * activity gets a new intent. The options menu starts search, the downloads and the collection
 * screens, and refreshContent saves the purchase state and unlocks the video grids.
 */
package com.elbeto.musictubedownloader;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.elbeto.data.DataUtils;
import com.elbeto.data.ImageOptions;
import com.elbeto.data.module.DrawerItem;
import com.elbeto.feed.DrawerAdapter;
import com.elbeto.musictube_free.R;
import com.elbeto.ui.GridHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: a drawer of music channels, and tabs with the chosen channel's uploads and
 * playlists.
 */
public class MainActivity extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener,
        DrawerLayout.DrawerListener {

    DrawerLayout drawerLayout;
    View drawerPane;
    ListView drawerList;
    List<DrawerItem> drawerItems;
    DrawerAdapter drawerAdapter;
    /**
     * The channel the tabs show.
     */
    DrawerItem currentTab;
    /**
     * Rebuilds the tabs for a newly picked channel; runs once the drawer has closed.
     */
    Runnable pendingTabSwitch;
    MainPagerAdapter pagerAdapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The popular feed first, then the channels of the drawer list by name.
        DrawerItem[] channels = new Gson().fromJson(DataUtils.readDrawerListJson(this), DrawerItem[].class);
        // Arrays.asList has a fixed size, so it is copied into an ArrayList before the popular
        // item is inserted.
        drawerItems = new ArrayList<DrawerItem>(Arrays.asList(channels));
        // Sorting happens before the insert at index 0, so the popular item stays first instead of
        // being sorted in among the channels.
        Collections.sort(drawerItems);
        drawerItems.add(0, DrawerItem.popularItem(this));
        // The popular feed at index 0 is the start channel, which matches the drawer row checked
        // below.
        currentTab = drawerItems.get(0);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerPane = findViewById(R.id.drawer_pane);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerAdapter = new DrawerAdapter(this, drawerItems, imageLoader, ImageOptions.avatarOptions());
        drawerList.setAdapter(drawerAdapter);
        drawerList.setItemChecked(0, true);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        // The activity hears the drawer open and close; onDrawerClosed uses this to run a pending
        // tab switch.
        drawerLayout.setDrawerListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(currentTab.getMusicChannelName());
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tab positions are used as page indexes, since onTabSelected and onPageSelected map one
        // to the other by position alone.
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_uploads).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_playlists).setTabListener(this));

        // Handles the intent that started the activity; later intents delivered to this instance
        // arrive through onNewIntent.
        openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the first intent, so the new one is passed on directly.
        openFromIntent(intent);
    }

    /**
     * The download notification opens the downloads; BackgroundPlaying's return to the app reopens
     * the player where it was.
     */
    private void openFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // The download flag wins when both extras are present. A missing boolean reads as false,
        // and null extras open nothing.
        if (extras != null && extras.getBoolean("open_app_to_download")) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (extras != null && extras.containsKey("bg_bundle_list")) {
            ArrayList<Bundle> playList = extras.getParcelableArrayList("bg_bundle_list");
            // The four bg_ extras go to startPlayback unchanged; a missing int reads as 0 and a
            // missing flag as false.
            VideoPlayerLauncher.startPlayback(this, playList, extras.getInt("bg_video_position_in_list"),
                    extras.getBoolean("bg_offline_flag"), extras.getInt("bg_play_position"));
        }
    }

    /**
     * Takes the old pages' fragments out of the fragment manager, so that a new adapter makes
     * fresh ones for currentTab.
     */
    void clearTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every page the adapter reports is checked, but only fragments found under their tags are
        // removed, so pages never made are skipped.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment page = findPage(i);
            if (page != null) {
                transaction.remove(page);
            }
        }
        // commit only schedules the removal. executePendingTransactions runs it at once, so the
        // old fragments are gone before new ones are made under the same tags.
        transaction.commit();
        fragmentManager.executePendingTransactions();
        getActionBar().setTitle(currentTab.getMusicChannelName());
    }

    /**
     * The fragment the pager adapter made for this page, under the tag it gives it.
     */
    private Fragment findPage(int index) {
        // Returns null when no fragment sits under the tag, for example for a page the pager has
        // not created yet.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        // Only a submitted query acts: it starts SearchResultActivity with ACTION_SEARCH and the
        // text under SearchManager.QUERY. Returning false from onQueryTextChange leaves typing to
        // the default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent search = new Intent(MainActivity.this, SearchResultActivity.class);
                search.setAction(Intent.ACTION_SEARCH);
                search.putExtra(SearchManager.QUERY, query);
                startActivity(search);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer, so the same tap either opens or closes it.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawerPane)) {
                drawerLayout.closeDrawer(drawerPane);
            } else {
                drawerLayout.openDrawer(drawerPane);
            }
            return true;
        }
        if (item.getItemId() == R.id.action_downloads) {
            startActivity(new Intent(this, DownloadActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_collections) {
            // The default collection alone has its own screen until a playlist is made.
            Class<?> screen = PlaylistCollections.getCollectionCount() > 0 ? CollectionActivity.class
                    : OldCollectionActivity.class;
            startActivity(new Intent(this, screen));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerOpened(View drawerView) { }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (pendingTabSwitch != null) {
            pendingTabSwitch.run();
            // Clearing it after the run means a later close with no new pick leaves the tabs
            // alone.
            pendingTabSwitch = null;
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tab position to page index; onPageSelected maps back the other way.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

    @Override
    public void onPageSelected(int position) {
        getActionBar().setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    protected void onServiceBound() { }

    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() {
        // A missing purchase flag counts as not purchased; either way the result is saved through
        // saveIapStatus.
        if (getNamedPreferences().getBoolean(userPurchasedKey, false)) {
            saveIapStatus(true);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // Only existing ChannelVideosFragment pages get their grids unlocked; other pages,
                // and pages not yet made, are skipped.
                if (findPage(i) instanceof ChannelVideosFragment) {
                    GridHelper.unlock(((ChannelVideosFragment) findPage(i)).getGridView());
                }
            }
        } else {
            saveIapStatus(false);
        }
    }
}
