package com.cytezo.engshala;

/**
 * Callbacks get the view plus its current and previous x and y offsets.
 */
public interface ScrollViewListener {
    // To notify that the scroll has stopped. 
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
	// To notify that the scroll has reached the top 
	public void onScrollEndedTop(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
