/*
 * Shows the favorite items from the ITEMS table as a grid of image cards and opens a detail dialog
 * for any one of them. CreateDataArray reads every row whose favorite column is "Yes" and whose
 * server ID is below lastIDCurrent, highest server ID first, and flattens each row into one
 * "_SEP_"-joined string in itemRows. ImageAdapter splits those strings back into fields to fill
 * each cell. Tapping a card passes its row ID to MyDialogFragment, which reads that row again
 * itself; a tag starts SingleTagActivity, and the star flips the favorite flag in the database and
 * in itemRows. Images come from MainActivity's shared ImageFetcher, whose pause and exit flags
 * follow this fragment's lifecycle and scrolling, and the grid stays empty until its first layout
 * fixes the column count.
 */
package com.cytezo.engshala;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytezo.engshala.util.ImageFetcher;
import com.cytezo.engshala.util.Utils;

import java.util.ArrayList;

/**
 * The hosting activity must be a MainActivity: SetFavoriteText casts to it, and the action bar
 * calls in onCreateView need an AppCompatActivity.
 */
public class FavoriteFragment extends Fragment {

    private ImageAdapter mAdapter;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private static final String IMAGE_CACHE_DIR = "thumbs";
    /**
     * Shared instance copied from MainActivity in onCreate; the adapter uses this field, while
     * MyDialogFragment reaches the same instance through MainActivity directly.
     */
    public ImageFetcher mImageFetcher;
    /**
     * One entry per favorite row, with ten fields joined by "_SEP_" in this order: ID, Hindi text,
     * English text, the five category tags, the favorite flag and the image URL.
     * ImageAdapter.getView reads the split fields by these positions, so the two must change
     * together.
     */
    ArrayList<String> itemRows;
    ViewGroup container;
    /**
     * Kept from onCreateView because ImageAdapter.getView inflates its cells with it, so the
     * adapter cannot build views before onCreateView has run.
     */
    LayoutInflater inflater;
    Bundle saveInstanceState;
    View rootView;
    /**
     * Upper bound for the server-ID filter in CreateDataArray; only rows with a smaller server ID
     * are listed.
     */
    int lastIDCurrent = 10000000;
    String TAG = "FavoriteFragment";

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or process restart.
     */
    public FavoriteFragment() {
        //empty Constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is filled before the adapter exists, so getCount has data as soon as the column
        // count is set; getContext is already available because onCreate runs after attachment.
        CreateDataArray();
        mAdapter = new ImageAdapter(getActivity());
        // Thumbnail size and spacing in pixels, used only by the column calculation on first
        // layout.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // The fetcher is MainActivity's shared instance, which this fragment pauses and resumes
        // but never closes.
        mImageFetcher = MainActivity.mImageFetcher;
    }

    @Override
    public View onCreateView(LayoutInflater inflaterIn, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        inflater = inflaterIn;
        this.container =container;
        saveInstanceState = savedInstanceState;

        rootView  = inflater.inflate(R.layout.fragment_favorite, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("My Favorites");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);

        final GridView mGridView = (GridView) rootView.findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        // Image work is paused only during a fling, and then only when Utils.hasHoneycomb() is
        // false; every other scroll state unpauses it, so a pause never outlives the fling.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Before Honeycomb pause image loading on scroll to help with performance
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {}
        });

        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass until a column count has been stored, because
                        // the grid has no usable width before it is measured.
                        if (mAdapter.getNumColumns() == 0) {

                            // Integer division already truncates, so floor changes nothing.
                            // Example: width 1080, thumbnail 300 and spacing 20 give 1080 / 320 =
                            // 3 columns.
                            final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // When the grid is narrower than one thumbnail plus spacing the count
                            // is 0, nothing is stored and the listener stays attached to try again
                            // on the next layout.
                            if (numColumns > 0) {
                                // Continuing the example, 1080 / 3 - 20 gives a cell width of 340,
                                // which is passed on as the item height.
                                final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                // The column count must be stored before setItemHeight, because
                                // setItemHeight calls notifyDataSetChanged and getCount still
                                // returns 0 while the count is 0.
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                                // The listener is removed through whichever method
                                // Utils.hasJellyBean() selects, so the calculation happens once
                                // per created view.
                                if (Utils.hasJellyBean()) {
                                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                    }

                });

        // Rebuilds the list each time the view is created. The adapter reads the itemRows
        // field on every call, so it sees the new list without being replaced.
        CreateDataArray();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the early-exit flag set in onPause so image loads run again while the fragment is
        // visible.
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Work is unpaused before tasks are told to exit early, so leaving the screen during a
        // fling does not leave the shared fetcher paused.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Favorite Fragment", "On Destroy Called");
    }

    /**
     * Asks MainActivity to refresh its navigation drawer item text; called after each star toggle.
     */
    public void SetFavoriteText() {
        MainActivity main = (MainActivity) getActivity();
        main.changeNavigationDrawerItemText();
    }

    /**
     * Replaces itemRows with a new list rather than clearing the old one; the adapter reads the
     * field on each call and so picks it up. A database helper and connection are opened and
     * closed on every call.
     */
    public void CreateDataArray(){
        itemRows = new ArrayList<String>();

        EngShalaSQL open = new EngShalaSQL(getContext());
        SQLiteDatabase db = open.getReadableDatabase();
        // Column names come from string resources through FetchColumnName; only the flag and the
        // bound are bound as arguments. Example: with the bound 10000000 the arguments are "Yes"
        // and "10000000", and server IDs 42 and 17 would be listed 42 first.
        Cursor cursor = db.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite) + " = ? And "
                + FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID) + " < ? "+ " Order By " + FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID) + " desc ",
                new String[] {"Yes", Integer.toString(lastIDCurrent)});

        try {
            // An empty result only logs and leaves itemRows empty, so the grid shows no cells.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                    // A NULL column becomes the text "null" through string concatenation, which is
                    // why the adapter treats the literal "null" as a missing tag. The order of
                    // these ten fields is the index order getView relies on.
                    String rowValue = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_ID))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Devnagri))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_English))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_1))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_2))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_3))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_4))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_5))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite))) + "_SEP_" +
                            cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageID)));

                    itemRows.add(rowValue);
                    cursor.moveToNext();
                }
            }
            else {
                Log.e("FavoriteFragment","Content Over and Out");
            }
        }
        catch(Exception e) {
        }
        finally{
            // Any exception while reading is swallowed, leaving itemRows with the rows added so
            // far; this finally block still closes cursor and database.
            cursor.close();
            db.close();
        }
    }


    /**
     * Opens the detail dialog for one database row ID. The dialog is a platform DialogFragment, so
     * it goes through the activity's platform FragmentManager rather than this support fragment's
     * manager.
     */
    public void ClickToShowPopup(View v, int rowId) {
        Log.e("FavoriteFragment", "ClickToShowPopUp() called");
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        Bundle args = new Bundle();
        // MyDialogFragment reads the ID back from the "Location" argument; arguments, unlike
        // fields, are restored when the framework recreates the dialog.
        args.putInt("Location", rowId);

        MyDialogFragment fragobj = new MyDialogFragment();
        fragobj.setArguments(args);
        // show adds the dialog to the transaction under the tag "abc" and commits it.
        fragobj.show(ft, "abc");
    }

    /**
     * Starts SingleTagActivity with the tapped tag text in the "tagName" extra; the tag labels of
     * every grid cell call this.
     */
    public void CallSingleTagActivity(String tag) {
        Intent intent1 = new Intent(getActivity(), SingleTagActivity.class);
        intent1.putExtra("tagName",tag);
        startActivity(intent1);
    }

    /**
     * Static so the framework can recreate it with the no-argument constructor; it holds no
     * reference to the enclosing fragment and works from its "Location" argument alone.
     */
    public static class MyDialogFragment extends DialogFragment {
        public MyDialogFragment() {}
        /**
         * Stored in onCreateView together with url so onResume can reload the popup image into the
         * same view.
         */
        ImageView popupimageAgain;
        String url;

        @Override
        public void onPause() {
            super.onPause();
            Log.e("Dialog","Paused");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Both stay null until onCreateView finds the row, so a resume for a missing row does
            // nothing. After creation the first resume requests the same image a second time.
            if (popupimageAgain != null && url != null) {
                Log.e("Dialog","NotNull CaLLED");
                // The old drawable is cleared first so the previous image is not left showing
                // while the reload runs.
                popupimageAgain.setImageDrawable(null);
                MainActivity.mImageFetcher.loadImage(url, popupimageAgain);
            }
            Log.e("Dialog","Resume");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.e("Dialog","Destroyed");
        }

        /**
         * Same as the outer CallSingleTagActivity; a static nested class cannot call the enclosing
         * fragment's instance methods, so the dialog has its own copy.
         */
        public void CallSingleTagActivity(String tag) {
            Intent intent1 = new Intent(getActivity(), SingleTagActivity.class);
            intent1.putExtra("tagName", tag);
            startActivity(intent1);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Style and theme must be set before the dialog is created, which is why this happens
            // in onCreate rather than onCreateView.
            setStyle(STYLE_NO_FRAME, R.style.Theme_Pop);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view;
            String tagtext;
            // Two levels of error handling: the outer catch covers failures before the view
            // exists, such as absent arguments, and returns null; the inner catch covers failures
            // while filling the view and returns the view as filled so far.
            try {
                Log.e("TimeLineFragement", "MyDialogFragment oncreatView called..");
                Context context = this.getActivity().getApplicationContext();
                EngShalaSQL open = new EngShalaSQL(context);
                SQLiteDatabase db = open.getReadableDatabase();
                view = inflater.inflate(R.layout.idiom_pop_layout, container, false);

                Bundle mArgs = getArguments();
                // getInt gives 0 when the key is absent, so a dialog shown without it looks up ID
                // "0".
                String value = Integer.toString(mArgs.getInt("Location"));
                // Looks up the single row with that ID; the grid's flattened string is not passed
                // along, so the dialog also gets the explanation columns the grid never loads.
                Cursor cursor = db.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(context, R.string.Column_ID) + " = ? "
                                + " Limit 1",
                        new String[]{value});
                try {
                    // When no row matches, the inflated layout is returned with its default
                    // content and no listeners, and onResume has no image to reload.
                    if (cursor.moveToFirst()) {
                        ImageView popupimage = (ImageView) view.findViewById(R.id.popupimage);

                        String FetchedUrl = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_ImageID)));
                        // Every image URL is changed from http to https before loading, here and
                        // in the grid alike.
                        FetchedUrl = FetchedUrl.replace("http://", "https://");

                        popupimageAgain = popupimage;
                        url = FetchedUrl;
                        MainActivity.mImageFetcher.loadImage(FetchedUrl, popupimage);

                        final TextView tagpopup1 = (TextView) view.findViewById(R.id.tagpopup1);
                        tagtext = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_1)));
                        // A tag is shown only when it is non-null, non-empty and not the literal
                        // text "null"; otherwise its label is removed from the layout, so the
                        // click listener set below cannot fire for it.
                        if ((tagtext != null) && !tagtext.isEmpty() && !tagtext.equals("null")) {
                            tagpopup1.setText(tagtext);
                        } else {
                            tagpopup1.setVisibility(View.GONE);
                        }
                        // The listener reads the label's text at click time, which for a shown tag
                        // is the value set above.
                        tagpopup1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup1.getText().toString());
                            }
                        });

                        final TextView tagpopup2 = (TextView) view.findViewById(R.id.tagpopup2);
                        tagtext = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_2)));
                        if ((tagtext != null) && !tagtext.isEmpty() && !tagtext.equals("null")) {
                            tagpopup2.setText(tagtext);
                        } else {
                            tagpopup2.setVisibility(View.GONE);
                        }
                        tagpopup2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup2.getText().toString());
                            }
                        });

                        final TextView tagpopup3 = (TextView) view.findViewById(R.id.tagpopup3);
                        tagtext = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_3)));
                        if ((tagtext != null) && !tagtext.isEmpty() && !tagtext.equals("null")) {
                            tagpopup3.setText(tagtext);
                        } else {
                            tagpopup3.setVisibility(View.GONE);
                        }
                        tagpopup3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup3.getText().toString());
                            }
                        });

                        final TextView tagpopup4 = (TextView) view.findViewById(R.id.tagpopup4);
                        tagtext = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_4)));
                        if ((tagtext != null) && !tagtext.isEmpty() && !tagtext.equals("null")) {
                            tagpopup4.setText(tagtext);
                        } else {
                            tagpopup4.setVisibility(View.GONE);
                        }
                        tagpopup4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup4.getText().toString());
                            }
                        });

                        final TextView tagpopup5 = (TextView) view.findViewById(R.id.tagpopup5);
                        tagtext = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_5)));
                        if ((tagtext != null) && !tagtext.isEmpty() && !tagtext.equals("null")) {
                            tagpopup5.setText(tagtext);
                        } else {
                            tagpopup5.setVisibility(View.GONE);
                        }
                        tagpopup5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup5.getText().toString());
                            }
                        });

                        // Final so the copy handler below can read the label's text at click time.
                        final TextView hindipopup = (TextView) view.findViewById(R.id.hindipopup);
                        hindipopup.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Hindi_Devnagri))));

                        final TextView englishpop = (TextView) view.findViewById(R.id.englishpop);
                        englishpop.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_English))));

                        TextView englishExpln = (TextView) view.findViewById(R.id.englishExplanation);
                        // If the column is NULL, the toString call throws and the inner catch
                        // returns the view without the handlers below. An explanation that is
                        // empty or only whitespace hides its whole enclosing RelativeLayout, while
                        // the text is set either way.
                        String expText = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_English_Explanation))).toString();
                        Log.e("TimeLineActivty", "englishExplanation text: " + expText);
                        if (expText.trim().isEmpty())
                            ((RelativeLayout) englishExpln.getParent()).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.englishExplanation)).setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_English_Explanation))));

                        TextView hindiExpln = (TextView) view.findViewById(R.id.hindiExplanation);
                        // Same handling as the English explanation, applied to the Hindi column.
                        expText = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Hindi_Explanation))).toString();
                        if (expText.trim().isEmpty())
                            ((RelativeLayout) hindiExpln.getParent()).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.hindiExplanation)).setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Hindi_Explanation))));

                        RelativeLayout closeButton = (RelativeLayout) view.findViewById(R.id.close);
                        // Close button dismisses the dialog
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        });

                        ImageView hindiCopy = (ImageView) view.findViewById(R.id.hindiCopy);
                        hindiCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Uses the content-package ClipboardManager and its plain-text
                                // setText, copying whatever the Hindi label currently shows.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(hindipopup.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            }
                        });

                        ImageView engCopy = (ImageView) view.findViewById(R.id.engCopy);
                        engCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(englishpop.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Reached whether or not a row was found; the finally block closes cursor and
                    // database before the view goes back.
                    return view;

                } catch (Exception e) {
                    return view;
                } finally {
                    cursor.close();
                    db.close();
                }
            } catch (Exception e) {
                // Returning null gives the dialog no content view.
                Log.e("TimeLineFragment", "PopupException : " + e.toString());
                return null;
            }
        }
    }

    /**
     * Non-static inner class: it reads the fragment's itemRows, inflater and mImageFetcher fields
     * directly and calls the fragment's popup, tag and favorite methods.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        /**
         * Action bar height in pixels resolved from the theme, or 0 when the theme has none.
         */
        private int mActionBarHeight = 0;
        /**
         * Full-width layout parameters, rebuilt with the item height in setItemHeight.
         */
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            mContext = context;
            mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            // resolveAttribute returns false when the theme lacks actionBarSize, leaving the
            // height at 0; otherwise complexToDimensionPixelSize converts the dimension to pixels
            // for the current display.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }

        @Override
        public int getCount() {
            // Reports no items until onGlobalLayout has stored a column count, which keeps the
            // grid empty before the cell size is known; after that it is the size of itemRows.
            return getNumColumns() == 0 ? 0 : itemRows.toArray().length;
        }

        @Override
        public Object getItem(int position) {
            // The first mNumColumns positions map to no item and later ones are shifted back by
            // the column count. Example: with 3 columns, position 5 returns itemRows entry 2.
            return position < mNumColumns ? null : itemRows.toArray()[position - mNumColumns];
        }

        @Override
        public long getItemId(int position) {
            // Same mapping as getItem: 0 for the first row of positions, otherwise position minus
            // column count, so 3 columns and position 5 give ID 2.
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            // Two types of views, the normal ImageView and the top row of empty views
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions in the first row report view type 1 and all others type 0, matching the
            // two types from getViewTypeCount.
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            // getView itself indexes itemRows directly by position. Positions outside the list
            // return null; while getCount equals the list size they do not arise.
            if (position < itemRows.size()) {
                String rowToFill = itemRows.toArray()[position].toString();
                // The limit -1 keeps trailing empty fields, so an empty image URL still yields all
                // ten entries and index 9 exists.
                String[] singleRowValues = rowToFill.split("_SEP_", -1);
                if (convertView == null) {
                    // A recycled cell is reused as it is, so every field below must be reset for
                    // the new row, including tag visibility and the star image.
                    convertView = inflater.inflate(R.layout.my_item_layout, container, false);
                }

                // Effectively final so the click handlers capture this row's ID; parseInt in the
                // handlers expects it to be numeric.
                String thisRowID = singleRowValues[0];
                final ImageView memeimage = (ImageView) convertView.findViewById(R.id.memeimage);
                String FetchedUrl = singleRowValues[9];
                FetchedUrl= FetchedUrl.replace("http://","https://");
                mImageFetcher.loadImage(FetchedUrl, memeimage);
                memeimage.setOnClickListener(new View.OnClickListener() { //Image click
                    @Override
                    public void onClick(View view) {
                        ClickToShowPopup(view, Integer.parseInt(thisRowID));
                        // Marks the card's grandparent RelativeLayout as pressed after opening the
                        // popup; the cast depends on that layout structure in my_item_layout.
                        RelativeLayout parentlayout = ((RelativeLayout) memeimage.getParent().getParent());
                        parentlayout.setPressed(true);
                    }
                });

                String daily = singleRowValues[1];
                TextView hindiTextView = (TextView) convertView.findViewById(R.id.hinditext);
                hindiTextView.setText(daily);

                daily = singleRowValues[2];
                TextView englishTextView = (TextView) convertView.findViewById(R.id.englishtext);
                englishTextView.setText(daily);

                daily = singleRowValues[3];
                final TextView daily1 = (TextView) convertView.findViewById(R.id.daily1);
                if (daily != null && !daily.isEmpty() && !daily.equals("null")) {
                    daily1.setText(daily);
                    // Visibility is set back to VISIBLE explicitly because a recycled cell may
                    // have had this tag hidden for an earlier row.
                    daily1.setVisibility(View.VISIBLE);
                } else {
                    daily1.setVisibility(View.GONE);
                }
                // Set on hidden labels too; a GONE view takes no clicks, so the handler fires only
                // for a shown tag.
                daily1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallSingleTagActivity(daily1.getText().toString());
                    }
                });

                daily = singleRowValues[4];
                final TextView daily2 = (TextView) convertView.findViewById(R.id.daily2);
                if (daily != null && !daily.isEmpty() && !daily.equals("null")) {
                    daily2.setText(daily);
                    daily2.setVisibility(View.VISIBLE);
                } else {
                    daily2.setVisibility(View.GONE);
                }

                daily2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallSingleTagActivity(daily2.getText().toString());
                    }
                });

                daily = singleRowValues[5];
                final TextView daily3 = (TextView) convertView.findViewById(R.id.daily3);
                if (daily != null && !daily.isEmpty() && !daily.equals("null")) {
                    daily3.setText(daily);
                    daily3.setVisibility(View.VISIBLE);
                } else {
                    daily3.setVisibility(View.GONE);
                }

                daily3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallSingleTagActivity(daily3.getText().toString());
                    }
                });

                daily = singleRowValues[6];
                final TextView daily4 = (TextView) convertView.findViewById(R.id.daily4);
                if (daily != null && !daily.isEmpty() && !daily.equals("null")) {
                    daily4.setText(daily);
                    daily4.setVisibility(View.VISIBLE);
                } else {
                    daily4.setVisibility(View.GONE);
                }

                daily4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallSingleTagActivity(daily4.getText().toString());
                    }
                });

                daily = singleRowValues[7];
                final TextView daily5 = (TextView) convertView.findViewById(R.id.daily5);
                if (daily != null && !daily.isEmpty() && !daily.equals("null")) {
                    daily5.setText(daily);
                    daily5.setVisibility(View.VISIBLE);
                } else {
                    daily5.setVisibility(View.GONE);
                }

                daily5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallSingleTagActivity(daily5.getText().toString());
                    }
                });

                final ImageView favstar = (ImageView) convertView.findViewById(R.id.favstar);
                // Only the exact value "No" shows the off star; any other value, "null" included,
                // shows it on. Rows loaded by CreateDataArray all start as "Yes", so the off star
                // appears only after a toggle.
                if (singleRowValues[8].equals("No")) {
                    favstar.setImageResource(R.drawable.staroff);
                } else {
                    favstar.setImageResource(R.drawable.staron);
                }
                favstar.setOnClickListener(new View.OnClickListener() { // Toggle favorite state
                    @Override
                    public void onClick(View view) {
                        // Each tap opens its own writable connection, closed in the finally block
                        // below.
                        EngShalaSQL open = new EngShalaSQL(getContext());
                        SQLiteDatabase db = open.getWritableDatabase();
                        Cursor cursor = db.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(getContext(), R.string.Column_ID) + " = ? "
                                        + " Limit 1",
                                new String[]{thisRowID});
                        // Stays "No" and nothing is written if the row no longer exists.
                        String changeFavorite = "No";
                        try {
                            if (cursor.moveToFirst()) {
                                // The current flag is read back from the database rather than from
                                // singleRowValues. Only the exact value "No" counts as not favorite.
                                String StarStatus = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite)));
                                if (StarStatus.equals("No")) {
                                    changeFavorite = "Yes";
                                    favstar.setImageResource(R.drawable.staron);
                                } else {
                                    changeFavorite = "No";
                                    favstar.setImageResource(R.drawable.staroff);
                                }
                                ContentValues cv = new ContentValues();
                                cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite), changeFavorite);
                                // Updates the favorite column of this ID's row only; an
                                // unfavorited row stays in the grid with the off star until
                                // CreateDataArray runs again.
                                db.update("ITEMS", cv, FetchColumnName.FetchTheName(getContext(), R.string.Column_ID) + " = ?", new String[]{thisRowID});
                                // The cached row gets the new flag too, so a rebound row shows it.
                                singleRowValues[8] = changeFavorite;
                                // Rewrites the cached entry at this position by joining the fields
                                // again in the same ten-field order. Example:
                                // "7_SEP_..._SEP_Yes_SEP_url" becomes "7_SEP_..._SEP_No_SEP_url".
                                itemRows.set(position, TextUtils.join("_SEP_", singleRowValues));
                                // Runs only when the update above did not throw, asking
                                // MainActivity to refresh its drawer text.
                                SetFavoriteText();
                            }
                        } catch (Exception e) {
                        } finally {
                            cursor.close();
                            db.close();
                        }
                    }

                });

                // Tapping the text area opens the same popup as tapping the image.
                LinearLayout idiomlayout = (LinearLayout) convertView.findViewById(R.id.popShowDialog);
                idiomlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ClickToShowPopup(view, Integer.parseInt(thisRowID));
                        RelativeLayout parentlayout = ((RelativeLayout) memeimage.getParent().getParent());
                        parentlayout.setPressed(true);
                    }
                });
                return convertView;
            } else {
                return null;
            }
        }

        public void setItemHeight(int height) {
            // An unchanged height returns early, skipping the fetcher update and the redraw. The
            // first call from onGlobalLayout passes at least the thumbnail size, so it always
            // differs from the initial 0.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            // The shared fetcher is given the new cell height as its image size.
            mImageFetcher.setImageSize(height);
            // Makes the grid query getCount again, which is how the rows first appear once
            // setNumColumns has run.
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            // Does not notify the grid; onGlobalLayout relies on the setItemHeight call that
            // follows to trigger the redraw.
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }
}
