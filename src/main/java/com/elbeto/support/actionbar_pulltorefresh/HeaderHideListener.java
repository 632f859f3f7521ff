/*
 * Animator listener that runs when a header-hiding animation ends. It sets the transformer's
 * header view to GONE if one exists, then calls onHeaderHidden.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HeaderHideListener extends AnimatorListenerAdapter {
    
    final HeaderTransformer transformer;
    
    HeaderHideListener(HeaderTransformer transformer) {
        this.transformer = transformer;
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
        final View headerView = transformer.getHeaderView();
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        // This runs even when there is no header view, so the transformer is always notified.
        transformer.onHeaderHidden();
    }

}
