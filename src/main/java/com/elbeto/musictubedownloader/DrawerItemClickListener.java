/*
 * Handles a navigation drawer tap: it closes the drawer and marks the item selected. When the item
 * names a different channel, it makes that item the current tab, stores a DrawerSwitchRunnable in
 * pendingTabSwitch and logs an analytics event.
 */
package com.elbeto.musictubedownloader;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.elbeto.data.module.DrawerItem;

/**
 * Click listener that switches tabs for the navigation drawer.
 **/
class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    DrawerItemClickListener(MainActivity activity) {
        mainActivity = activity;
    }

    final MainActivity mainActivity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mainActivity.drawerLayout.closeDrawer(mainActivity.drawerPane);

        DrawerItem newTab = mainActivity.drawerItems.get(position);
        Log.i("Main Activity", "drawer item: " + newTab.toString());

        mainActivity.drawerAdapter.setSelectedPosition(position);

        // Set current channel as selected.
        mainActivity.drawerList.setItemChecked(position, true);

        // Tapping the current channel only updates the selection; no pending switch or event is
        // created.
        if (!mainActivity.currentTab.isSameChannel(newTab)) {
            mainActivity.currentTab = newTab;

            mainActivity.pendingTabSwitch = new DrawerSwitchRunnable(this);
            // Setting navigation item 0 moves the action bar back to its first tab.
            mainActivity.getActionBar().setSelectedNavigationItem(0);

            FlurryAgent.logEvent("switch_tab_event", mainActivity.currentTab.getFlurryEventMap());
        }
    }
}
