/*
 * FrameLayout panel whose opened flag and visibility change at once on open and close, with an
 * optional 250 ms vertical slide. Each call notifies the listener before and after the change,
 * both synchronously, so onOpened and onClosed fire as the animation starts, not when it ends.
 */
package com.instabug.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A panel that slides up into view when opened and is gone when closed; it starts closed.
 */
public class SlidingLayer extends FrameLayout {

    private static final int SLIDE_DURATION_MS = 250;

    /**
     * The logical state; visibility is set to match it in the same call.
     */
    private boolean opened;
    private SlidingLayerListener listener;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setSlidingLayerListener(SlidingLayerListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smooth) {
        if (listener != null) listener.onOpen();
        opened = true;
        setVisibility(VISIBLE);
        // Starts one full height below its place and moves up into it.
        if (smooth) slide(getHeight(), 0);
        if (listener != null) listener.onOpened();
    }

    public void closeLayer(boolean smooth) {
        if (listener != null) listener.onClose();
        opened = false;
        // A view that is gone is still drawn while its animation runs.
        if (smooth) slide(0, getHeight());
        setVisibility(GONE);
        if (listener != null) listener.onClosed();
    }

    private void slide(float fromY, float toY) {
        TranslateAnimation slide = new TranslateAnimation(0, 0, fromY, toY);
        slide.setDuration(SLIDE_DURATION_MS);
        startAnimation(slide);
    }

    /** Opens a closed layer and closes an open one. */
    public void switchLayer(boolean smooth) {
        // The smooth flag is passed through unchanged to whichever call runs.
        if (opened) {
            closeLayer(smooth);
        } else {
            openLayer(smooth);
        }
    }
}
