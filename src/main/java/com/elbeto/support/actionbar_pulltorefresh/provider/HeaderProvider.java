/*
 * A per-view-class check that implementations answer by casting the view to their own type.
 */
package com.elbeto.support.actionbar_pulltorefresh.provider;

import android.view.View;

/**
 * Tells for views of the class it is registered for whether a pull down may start now.
 */
public interface HeaderProvider {

    boolean isReadyForPull(View view);

}
