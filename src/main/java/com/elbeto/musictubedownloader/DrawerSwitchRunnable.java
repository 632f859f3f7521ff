/*
 * Rebuilds the main pager for the current tab: clears the old tabs, then sets a new
 * MainPagerAdapter so fresh fragments are created for the chosen channel.
 */
package com.elbeto.musictubedownloader;

class DrawerSwitchRunnable implements Runnable {

    DrawerSwitchRunnable(DrawerItemClickListener listener) {
        this.listener = listener;
    }

    final DrawerItemClickListener listener;

    @Override
    public void run() {
        listener.mainActivity.clearTabs();

        listener.mainActivity.pagerAdapter = new MainPagerAdapter(listener.mainActivity, listener.mainActivity.getSupportFragmentManager());
        listener.mainActivity.viewPager.setAdapter(listener.mainActivity.pagerAdapter);
    }
}
