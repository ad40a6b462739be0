package com.cytezo.engshala;

import android.graphics.drawable.Drawable;

/**
 * One drawer row: its label, its icon for the normal state and its icon for the selected state.
 */
public class NavigationItem {
    private String mText;
    private Drawable mDrawable;
    private Drawable mcDrawable;

    public NavigationItem(String text, Drawable drawable, Drawable cDrawable) {
        mText = text;
        mDrawable = drawable;
        mcDrawable = cDrawable;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * The icon shown while the row is selected.
     */
    public Drawable getcDrawable() {
        return mcDrawable;
    }
}
