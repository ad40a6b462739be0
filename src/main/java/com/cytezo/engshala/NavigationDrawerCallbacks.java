package com.cytezo.engshala;

/**
 * Lets a drawer report a pick, refresh one row and relabel its items.
 */
public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
    void notifyItemChanged(int position);
    void changeNavigationDrawerItemText();
}
