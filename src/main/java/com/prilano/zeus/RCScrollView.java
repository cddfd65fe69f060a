/*
 * Scroll view that, whenever its size changes, scrolls the focused field of its content back into
 * view.
 */
package com.prilano.zeus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * The scroll view extends from scroll view, that can scroll while keyboard is
 * shown and focused component is somehow invisible.
 */
class RCScrollView extends ScrollView {

    public RCScrollView(Context context) {
        super(context);
    }
    
    public RCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public RCScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Assumes the single content child is a ViewGroup; only its direct children are checked
        // for focus.
        ViewGroup scrollContent = (ViewGroup) this.getChildAt(0);           
        int size = scrollContent.getChildCount();        
        for (int i=0; i < size; i++) {            
            View child = scrollContent.getChildAt(i);
            if (child.getVisibility() != View.GONE && child.isFocused()) {                                           
                // Places the focused child a quarter of the new height below the top: a child at
                // y=800 with a new height of 400 scrolls to 700.
                this.smoothScrollTo(0, (int)child.getY() - h/4);     
            }
        }
    }
}
