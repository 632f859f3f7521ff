/*
 * Builder that collects a refresh listener, a header source and per-class header providers, then
 * wires them into a PullToRefreshLayout in attachTo. The setters only record values and return the
 * builder for chaining. All real work happens in attachTo, which builds the header handle,
 * optionally moves a content container's children into the layout, chooses the header, and
 * registers the providers.
 */
package com.elbeto.support.actionbar_pulltorefresh;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elbeto.support.actionbar_pulltorefresh.OnRefreshListener;
import com.elbeto.support.actionbar_pulltorefresh.provider.HeaderProvider;

import java.util.HashMap;
import java.util.Map;

public final class PullToRefreshAttacherBuilder {

    private final Activity activity;
    
    private OnRefreshListener listener;
    private int[] headerIds;
    private View[] headerViews;
    /**
     * Keyed by class, so adding a provider for the same class again replaces the earlier one. The
     * map stays null until the first provider is added.
     */
    private HashMap<Class, HeaderProvider> viewProviders;
    private ViewGroup contentContainer;
    private ViewHeaderAttacher headerAttacher;

    PullToRefreshAttacherBuilder(Activity activity) {
        this.activity = activity;
    }
    
    // moves all children of the container into the wrapper and adds the wrapper full size
    private static void wrapContent(ViewGroup container, PullToRefreshLayout wrapper) {
    	// Index 0 is read each time because every removal shifts the remaining children down; the
    	// loop ends when the container is empty. The wrapper must not already have a parent, or
    	// addView throws.
    	for (View toWrap = container.getChildAt(0); toWrap != null; toWrap = container.getChildAt(0)) {
    		container.removeViewAt(0);
    		wrapper.addView(toWrap);
    	}
    	container.addView(wrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * With both header sources cleared, attachTo falls back to the default header.
     */
    public PullToRefreshAttacherBuilder clearHeaders() {
        headerIds = null;
        headerViews = null;
        return this;
    }
    
    public PullToRefreshAttacherBuilder setListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }
    
    public PullToRefreshAttacherBuilder addViewProvider(Class<?> classToProcess,
            HeaderProvider provider) {
        if (viewProviders == null) {
            viewProviders = new HashMap<Class, HeaderProvider>();
        }
        viewProviders.put(classToProcess, provider);
        return this;
    }
        
    public void attachTo(PullToRefreshLayout layout) {
        // The listener is set on the handle before the layout receives it, and content is wrapped
        // before the handle is installed.
        HeaderViewHandle handle = layout.createHeaderHandle(activity, headerAttacher);
        handle.setOnRefreshListener(listener);
        if (contentContainer != null) {
        	wrapContent(contentContainer, layout);
        }
        layout.setHandle(handle);
        // Header ids win over header views; for example, if both are set, only the ids are used.
        // If neither is set, the default header is used.
        if (headerIds != null) {
            layout.setHeaderIds(headerIds);
        } else if (headerViews != null) {
            layout.setHeaderViews(headerViews);
        } else {
            layout.useDefaultHeader();
        }
        if (viewProviders != null) {
            for (Map.Entry<Class, HeaderProvider> providerEntry : viewProviders.entrySet()) {
                handle.addViewProvider(providerEntry.getKey(), providerEntry.getValue());
            }
        }
    }

}
