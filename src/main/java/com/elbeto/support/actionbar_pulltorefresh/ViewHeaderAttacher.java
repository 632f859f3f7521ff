/*
 * Inflates the pull header as a ProgressBar with the context the ContextProvider hands back for
 * the activity, adds it to the layout and wraps it in a HeaderTransformer, which the caller keeps
 * to move and show the header.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import com.elbeto.musictube_free.R;

/**
 * Puts the header into a PullToRefreshLayout: ptr_header, inflated with the context the
 * ContextProvider gives, goes on top of the content (hidden until a pull or a refresh).
 */
class ViewHeaderAttacher {

    private final ContextProvider contextProvider;

    ViewHeaderAttacher(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    HeaderTransformer attach(Activity activity, PullToRefreshLayout layout) {
        // Passing the layout as parent with attachToRoot false resolves the header's layout params
        // against the layout without adding it yet; the cast needs ptr_header's root to be a
        // ProgressBar.
        ProgressBar header = (ProgressBar) LayoutInflater.from(contextProvider.getContext(activity))
                .inflate(R.layout.ptr_header, layout, false);
        // Added after the existing children, so with the default drawing order it is drawn over
        // the content.
        layout.addView(header);
        return new HeaderTransformer(header);
    }

}
