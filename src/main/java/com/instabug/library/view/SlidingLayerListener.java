/*
 * Four synchronous callbacks from SlidingLayer: onOpen and onClose before its state changes,
 * onOpened and onClosed right after, while any slide is still running.
 */
package com.instabug.library.view;

/**
 * Told when a SlidingLayer starts to open or close and when it has opened or closed.
 */
public interface SlidingLayerListener {

    void onOpen();

    void onClose();

    void onOpened();

    void onClosed();
}
