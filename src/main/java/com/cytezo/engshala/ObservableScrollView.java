package com.cytezo.engshala;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Extends ScrollView to tell an optional listener when scrolling reaches the top or the bottom of
 * its content. The constructors just pass their arguments to ScrollView. Both checks run on every
 * scroll change, before the parent's handling.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Measures against the last child, the one whose bottom edge ends the scrollable content.
        View view = getChildAt(getChildCount()-1);
        // Child bottom 2000, view height 800, scrollY 1200 gives diff 0, which reports the bottom
        // end. The top check fires when the child's top equals the new scroll y, for example 0 and
        // 0.
        int diff = (view.getBottom()-(ObservableScrollView.this.getHeight()+ this
                .getScrollY()));

        if(view.getTop() ==y){      //ScrollTopEnd
            if(scrollViewListener != null){
                scrollViewListener.onScrollEndedTop( this, x, y, oldx, oldy);
            }
        }

        if(diff == 0){      //Scroll End
            if(scrollViewListener != null){
                scrollViewListener.onScrollEnded( this, x, y, oldx, oldy);
            }
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }
}
