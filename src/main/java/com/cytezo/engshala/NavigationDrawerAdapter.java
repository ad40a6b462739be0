/*
 * Turns a list of NavigationItem into drawer rows for a RecyclerView. A row click is passed to the
 * registered callbacks with the row's adapter position. Each row shows its item's text and icon.
 * The selected row, or the touched row, gets the primary colour background, white text and the
 * item's alternate drawable. selectPosition and touchPosition change the stored index and notify
 * both the old and the new row, so each one rebinds with the right highlight. mSelectedPosition
 * starts at 0, so the first row is highlighted until another row is selected.
 */
package com.cytezo.engshala;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
    private List<NavigationItem> mData;
    private int mSelectedPosition;
    /**
     * -1 means no row is touched, and touchPosition skips notifying negative positions.
     */
    private int mTouchedPosition = -1;


    public NavigationDrawerAdapter(List<NavigationItem> data) {
        this.mData = data;
    }

    /**
     * Get the callbacks notified when a drawer item is clicked
     */
    public NavigationDrawerCallbacks getNavigationDrawerCallbacks() {
        return mNavigationDrawerCallbacks;
    }

    /**
     * Set the callbacks notified when a drawer item is clicked
     */
    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    /**
     * Inflates a drawer row and forwards its clicks to the callbacks
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        final ViewHolder viewholder = new ViewHolder(view);
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNavigationDrawerCallbacks != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, because recycled holders move between positions. Clicks are dropped
                    // while no callbacks are set.
                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(viewholder.getAdapterPosition());

                }
            }
        });
        return viewholder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The plain drawable set here is overwritten below by one of the two branches.
        holder.textView.setText(mData.get(position).getText());
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(mData.get(position).getDrawable(), null, null, null);

        // A row is highlighted when it matches either the selected or the touched index, so two
        // rows can be highlighted at once.
        if (mSelectedPosition == position || mTouchedPosition == position) {
            holder.itemView.setBackgroundColor(holder.itemView.getContext().getResources().getColor(R.color.myPrimaryColor));
            holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(R.color.white));
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(mData.get(position).getcDrawable(), null, null, null);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.textView.setTextColor(holder.textView.getContext().getResources().getColor(R.color.black));
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(mData.get(position).getDrawable(), null, null, null);
        }


    }


    private void touchPosition(int position) {
        int lastPosition = mTouchedPosition;
        mTouchedPosition = position;
        if (lastPosition >= 0)
            notifyItemChanged(lastPosition);
        if (position >= 0)
            notifyItemChanged(position);
    }

    public void selectPosition(int position) {
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        // The old row is notified too, so it rebinds and loses its highlight.
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty drawer instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_name);
        }
    }


}
