/*
 * Lays out its children in a single stack from top to bottom on a white background, and it
 * consumes every touch it receives. This means a touch on an empty part of the pushed view does
 * not pass through to the views behind it.
 */
package com.prilano.zeus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

class RCSuperMenuPushedView extends LinearLayout {

	public RCSuperMenuPushedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setBackgroundColor(0xffffffff);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)  {
		super.onTouchEvent(event);

	    // Returns true whatever the superclass returned, so the event stops here.
	    return true;
	}
	
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        
        // Ignores the container's padding, gravity and right margins: each child sits at its own
        // left margin and keeps its measured size.
        final int count = getChildCount();
        int childTop = 0;
        int childLeft = 0;
        
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                childTop += 0;
                continue;
            } else if (child.getVisibility() == GONE) {
                continue;
            }
            
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            
            childLeft = lp.leftMargin;
            
            // For example, a child with top margin 4, height 50 and bottom margin 6 covers 4 to
            // 54, and the next child starts at 60.
            childTop += lp.topMargin;
            // Right and bottom are the left and top plus the measured width and height.
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            
            childTop += childHeight + lp.bottomMargin;
        }
    }
}
