/*
 * HeaderViewHandle calls onPulled for each step of a pull, onRefreshStarted once a refresh begins,
 * and hideHeaderView with a HeaderHideListener built on this transformer when the header should
 * go. onHeaderHidden puts the bar back for the next pull.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Drives the header, a progress bar: it fills while the user pulls, runs indeterminate while
 * refreshing, and fades out when hidden.
 */
class HeaderTransformer {

    private final ProgressBar headerView;

    HeaderTransformer(ProgressBar headerView) {
        this.headerView = headerView;
    }

    View getHeaderView() {
        return headerView;
    }

    /**
     * fraction is how far the pull has gone towards a refresh, 1 being there.
     */
    void onPulled(float fraction) {
        showHeaderView();
        // Progress is the fraction of the bar's max; with a max of 100, 0.4 gives 40.
        // HeaderViewHandle starts a refresh at 1 or more instead of calling this.
        headerView.setProgress(Math.round(fraction * headerView.getMax()));
    }

    void onRefreshStarted() {
        showHeaderView();
        headerView.setIndeterminate(true);
    }

    void hideHeaderView(Animator.AnimatorListener whenHidden) {
        // Only alpha is animated here; the indeterminate mode and the progress stay until
        // onHeaderHidden resets them.
        headerView.animate().alpha(0f).setListener(whenHidden);
    }

    /**
     * Back to the state it was inflated in, ready for the next pull.
     */
    void onHeaderHidden() {
        headerView.setAlpha(1f);
        headerView.setIndeterminate(false);
        headerView.setProgress(0);
    }

    private void showHeaderView() {
        // A hide still fading out is stopped first (its end hides the header), then it shows again.
        headerView.animate().cancel();
        headerView.setAlpha(1f);
        headerView.setVisibility(View.VISIBLE);
    }

}
