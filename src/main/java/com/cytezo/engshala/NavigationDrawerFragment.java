package com.cytezo.engshala;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of MainActivity. Its rows follow the positions of
 * MainActivity.onNavigationDrawerItemSelected; a tap closes the drawer, highlights the row and
 * hands the position on to the activity.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    private static final String[] ROW_LABELS = {"Timeline", "My Favorites", "Ask", "My Queries",
            "Notifications", "Tags", "Help", "Feedback"};

    private NavigationDrawerCallbacks mCallbacks;
    private NavigationDrawerAdapter mAdapter;
    private List<NavigationItem> mItems;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RecyclerView drawerList = (RecyclerView) view.findViewById(R.id.drawerList);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable icon = getResources().getDrawable(R.drawable.ic_drawer_item);
        Drawable selectedIcon = getResources().getDrawable(R.drawable.ic_drawer_item_selected);
        mItems = new ArrayList<NavigationItem>();
        for (String label : ROW_LABELS) {
            mItems.add(new NavigationItem(label, icon, selectedIcon));
        }
        mAdapter = new NavigationDrawerAdapter(mItems);
        mAdapter.setNavigationDrawerCallbacks(this);
        drawerList.setAdapter(mAdapter);
        return view;
    }

    /**
     * Joins the drawer (this fragment's view, fragmentId, at the start edge of drawerLayout) to
     * the toolbar's drawer toggle and selects row 0, so the timeline shows.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        selectItem(0);
    }

    public void selectItem(int position) {
        if (mDrawerLayout != null) {
            closeDrawer();
        }
        mAdapter.selectPosition(position);
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public NavigationItem getNavigationItemFromList(int position) {
        return mItems.get(position);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        selectItem(position);
    }

    @Override
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void changeNavigationDrawerItemText() {
        mCallbacks.changeNavigationDrawerItemText();
    }
}
