/*
 * Supplies the Context to use for a given Activity.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.app.Activity;
import android.content.Context;

public interface ContextProvider {
        
    Context getContext(Activity activity);

}
