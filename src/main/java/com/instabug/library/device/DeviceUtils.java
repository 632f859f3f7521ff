/*
 * Two stateless device checks: whether an active network is connected, and whether the activity's
 * window uses an immersive system UI mode.
 */
package com.instabug.library.device;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no default network; a network that is still connecting
        // counts as unavailable.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * True when the window hides the system bars in immersive mode, so no status bar is drawn.
     */
    public static boolean isImmersive(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Either immersive flag is enough; flags holding only SYSTEM_UI_FLAG_FULLSCREEN give
        // false.
        return (flags & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)) != 0;
    }
}
