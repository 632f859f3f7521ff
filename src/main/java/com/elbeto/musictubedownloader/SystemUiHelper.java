/*
 * Hides the navigation bar by setting a system UI flag on the view.
 */
package com.elbeto.musictubedownloader;

import android.view.View;

class SystemUiHelper {
    public static void setLowProfile(View root) {
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
