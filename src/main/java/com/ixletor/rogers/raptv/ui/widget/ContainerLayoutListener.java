package com.ixletor.rogers.raptv.ui.widget;

import android.view.ViewTreeObserver;

/**
 * <p>
 * Gets called once, after the first layout of the container.
 * </p>
 *
 */
final class ContainerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * <p>
     * The container to layout.
     * </p>
     */
    private final VideoContainer container;

    public ContainerLayoutListener(VideoContainer c) {
        container = c;
    }

    @Override
    public final void onGlobalLayout() {
        // Removing the listener first makes showContent run only once here, even though later layouts
        // keep firing the observer.
        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        container.showContent();
    }
}
