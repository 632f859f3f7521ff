/*
 * Entry point that starts a pull-to-refresh builder bound to an activity.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.app.Activity;

public class PullToRefreshAttacher {
    
    public static PullToRefreshAttacherBuilder attach(Activity activity) {
        return new PullToRefreshAttacherBuilder(activity);
    }
}
