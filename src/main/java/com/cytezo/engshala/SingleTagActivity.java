/*
 * Shows a grid of items from the local ITEMS table that carry one tag in any of their five
 * category columns, with newest server IDs first. CreateDataArray packs each matching row into one
 * "_SEP_"-joined string in itemRows, and ImageAdapter splits those strings by index to bind each
 * cell. Tapping a tag chip reloads this same screen for that tag. Tapping the image opens
 * MyDialogFragment, which reads the row again by ID. The image fetcher comes from MainActivity's
 * static field, so its pause and exit flags are shared. The grid stays empty until the first
 * layout pass fixes the column count.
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
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class SingleTagActivity extends AppCompatActivity {
    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Thumbnail edge and gap in pixels, read from dimension resources in onCreate and used only to
     * work out the column count.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private Toolbar mToolbar;
    private ImageAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    /**
     * The tag now on screen; it comes from the "tagName" intent extra and is replaced when a chip
     * in a cell is tapped.
     */
    public String tagName;
    /**
     * One packed string per matching row in query order; the adapter indexes it directly by grid
     * position.
     */
    ArrayList<String> itemRows;
    ViewGroup container;
    String TAG = "SingleActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_tag);
        Log.e(TAG, "SingleTagActivity Start");
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        // Home-as-up shows the navigation icon; its clicks arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Log.e(TAG, "SingleTagActivity Start1");

        // The default is overwritten at once; getStringExtra gives null when the extra is absent,
        // and the title and query then use that null.
        tagName = "Action";
        tagName = getIntent().getStringExtra("tagName");

        getSupportActionBar().setTitle(tagName);
        Log.e(TAG, "SingleTagActivity Start2");
        // Must run before the adapter exists so itemRows is non-null by the time getCount or
        // getView is called.
        CreateDataArray();


        Log.e(TAG, "SingleTagActivity Start3");

        Drawable drawable = getResources().getDrawable(R.drawable.sc_back);
        mToolbar.setNavigationIcon(drawable);

        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        mAdapter = new ImageAdapter(getApplicationContext());

        // Borrows MainActivity's fetcher instead of creating one, so every load, pause and
        // early-exit flag set here acts on that shared object.
        mImageFetcher = MainActivity.mImageFetcher;

        final GridView mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pauses loading during a fling only when Utils.hasHoneycomb() is false. Any other
                // scroll state always resumes it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Column count and cell height depend on the grid's real width, which is known only after
        // layout, so they are worked out here.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {
                        // Runs only while no column count is set; after a count is stored, the
                        // listener is removed.
                        if (mAdapter.getNumColumns() == 0) {
                            // Integer division already truncates. For example, a width of 1080
                            // with a 200 thumb and 10 spacing gives 1080 / 210 = 5 columns.
                            final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // Before the grid is measured its width is 0, which gives 0 columns;
                            // the listener then stays registered and tries again on the next
                            // layout.
                            if (numColumns > 0) {
                                // For the 1080-pixel example this is 1080 / 5 - 10 = 206, which
                                // becomes the cell height.
                                final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                // The column count is set before the height because setItemHeight
                                // calls notifyDataSetChanged, and getCount returns 0 until the
                                // count is non-zero.
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                                // Newer releases remove the listener with
                                // removeOnGlobalLayoutListener; older ones need the deprecated
                                // removeGlobalOnLayoutListener.
                                if (Utils.hasJellyBean()) {
                                    mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_single_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Log.e("SingleTagActivity", " Activity Finished");
            // Closes this screen and returns to whatever started it.
            finish();
            return true;
        }
        if (id == R.id.action_search) {
            // Opens search, then falls through to super, whose result is returned for this item.
            Intent i = new Intent(this, SearchActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds itemRows from scratch with one entry per row carrying the tag in any of its
     * five category columns. Rows come newest server ID first.
     */
    public void CreateDataArray() {
        // A new list replaces the old one. The adapter reads the field on every call, so it sees
        // the new rows after the next notify.
        itemRows = new ArrayList<>();
        SQLiteDatabase databaseForOpen = new EngShalaSQL(getApplicationContext()).getReadableDatabase();
        // A missing tag is matched as the text "null"
        String tagArg = String.valueOf(tagName);
        // Column names are resolved from string resources at run time. The same tag is bound to
        // all five placeholders, so a row matches if any one category equals it.
        Cursor cursorForOpen = databaseForOpen.rawQuery("Select * from ITEMS Where ( " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_1) + " = ? OR " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_2) + " = ? OR " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_3) + " = ? OR " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_4) + " = ? OR " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_5) + " = ? ) Order By " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ServerID) + " desc ", new String[]{tagArg, tagArg, tagArg, tagArg, tagArg});
        try {
            // When no row matches, itemRows stays empty and the grid shows nothing.
            if (cursorForOpen.moveToFirst()) {
                while (!cursorForOpen.isAfterLast()) {
                    // Field order is ID, Hindi Devanagari, English, categories 1 to 5, favorite
                    // flag and image value. getString gives null for an SQL NULL, and
                    // concatenation turns it into the text "null", which the adapter checks for.
                    String rowValue = cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Devnagri))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_1))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_2))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_3))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_4))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_5))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite))) + "_SEP_" + cursorForOpen.getString(cursorForOpen.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ImageID)));
                    itemRows.add(rowValue);
                    cursorForOpen.moveToNext();
                }
            } else {
                Log.e("FavoriteFragment", "Content Over and Out");
            }

        } catch (Exception e) {
        } finally {
            // Runs whether or not reading threw. If an exception stops the loop, the rows added so
            // far stay in itemRows.
            cursorForOpen.close();
            databaseForOpen.close();
        }
    }

    /**
     * Sends only the row ID, under the key "Location". The dialog reads that row from the database
     * itself instead of using the cached string.
     */
    public void ClickToShowPopup(View v, int rowId) {
        Log.e("FavoriteFragment", "ClickToShowPopUp() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Bundle bundle = new Bundle();
        bundle.putInt("Location", rowId);
        MyDialogFragment pop = new MyDialogFragment();
        pop.setArguments(bundle);
        pop.show(ft, "abc");
    }

    /**
     * Reuses this screen for a new tag rather than starting another activity. The title and rows
     * are replaced before the adapter is notified, so the grid rebinds to the new list.
     */
    public void CallSingleTagActivity(String tagName) {
        this.tagName = tagName;
        getSupportActionBar().setTitle(this.tagName);
        CreateDataArray();
        // onPause may have left the shared fetcher told to exit early, so it is cleared here
        // before new images are requested.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unpauses, then tells the shared fetcher to stop work early while this screen is hidden;
        // onResume clears that flag again.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        Log.e("SingleTag", "On Pause Called");

    }


    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Grid adapter over itemRows. It binds each row's image, texts, tags and favorite star,
     * and opens the popup on tap.
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * Kept for the adapter; cells are inflated with the activity itself, not this context.
         */
        private final Context mContext;
        /**
         * Cell height in pixels; 0 until the layout listener sets the first real value.
         */
        private int mItemHeight = 0;
        /**
         * 0 until the first layout pass. While it stays 0, getCount reports no items.
         */
        private int mNumColumns = 0;
        /**
         * Read from the theme's actionBarSize; left at 0 when the attribute does not resolve.
         */
        private int mActionBarHeight = 0;
        private GridView.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            super();
            mContext = context;
            mImageViewLayoutParams = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT);
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }
        }

        @Override
        public int getCount() {
            // Holds the grid empty until columns are known, so no cell is bound before the
            // thumbnail size reaches the fetcher.
            if (getNumColumns() == 0) {
                return 0;
            }
            return itemRows.toArray().length;
        }

        @Override
        public Object getItem(int position) {
            // Positions in the first mNumColumns slots give null; later ones are shifted back by
            // the column count. For example, with 3 columns, position 5 gives the entry at index
            // 2.
            return position < mNumColumns ?
                    null : itemRows.toArray()[position - mNumColumns];
        }

        @Override
        public long getItemId(int position) {
            // Same shift as getItem: with 3 columns, positions 0 to 2 give 0 and position 5 gives
            // 2.
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types are reported. Positions below mNumColumns are type 1 and the rest
            // type 0, though getView inflates the same layout for both.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position < mNumColumns) ? 1 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            // Only positions inside itemRows are bound; any other position logs and returns null.
            if (position < itemRows.size()) {
                // A limit of -1 keeps trailing empty fields, so a row whose last values are empty
                // still splits into all ten parts, provided no value itself contains "_SEP_".
                String[] singleRowValues = itemRows.toArray()[position].toString().split("_SEP_", -1);
                // Recycled views are reused as they are. Every field below is therefore set, shown
                // or hidden on each bind so no earlier row's state carries over.
                if (convertView == null) {
                    convertView = View.inflate(SingleTagActivity.this, R.layout.my_item_layout, null);
                }

                final String rowId = singleRowValues[0];
                final ImageView imageView = ((ImageView) convertView.findViewById(R.id.memeimage));

                // Only the plain scheme prefix is rewritten to the secure one; the rest of the
                // value is passed to the fetcher unchanged.
                String imageURL = singleRowValues[9].replace("http://", "https://");
                mImageFetcher.loadImage(imageURL, imageView);


                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ClickToShowPopup(v, Integer.parseInt(rowId));
                        ((RelativeLayout) imageView.getParent().getParent()).setPressed(true);
                    }
                });

                TextView hindi = ((TextView) convertView.findViewById(R.id.hinditext));
                hindi.setText(singleRowValues[1]);

                TextView engli = ((TextView) convertView.findViewById(R.id.englishtext));
                engli.setText(singleRowValues[2]);

                // Index 3 is category 1. A value that is null, empty or the text "null" (what a
                // missing column becomes after packing) hides the chip.
                String daily1t = singleRowValues[3];
                final TextView daily1 = ((TextView) convertView.findViewById(R.id.daily1));
                if (daily1t != null && !daily1t.isEmpty() && !daily1t.equals("null")) {
                    daily1.setText(daily1t);
                    daily1.setVisibility(View.VISIBLE);
                } else {
                    daily1.setVisibility(View.GONE);
                }
                // The listener is set even on a hidden chip. A tap reloads this screen with the
                // chip's text as the new tag.
                daily1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CallSingleTagActivity(daily1.getText().toString());
                    }
                });

                // Index 4 is category 2, handled the same way as category 1.
                String daily2t = singleRowValues[4];
                final TextView daily2 = ((TextView) convertView.findViewById(R.id.daily2));
                if (daily2t != null && !daily2t.isEmpty() && !daily2t.equals("null")) {
                    daily2.setText(daily2t);
                    daily2.setVisibility(View.VISIBLE);
                } else {
                    daily2.setVisibility(View.GONE);
                }
                daily2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CallSingleTagActivity(daily2.getText().toString());
                    }
                });

                // Index 5 is category 3, handled the same way as category 1.
                String daily3t = singleRowValues[5];
                final TextView daily3 = ((TextView) convertView.findViewById(R.id.daily3));
                if (daily3t != null && !daily3t.isEmpty() && !daily3t.equals("null")) {
                    daily3.setText(daily3t);
                    daily3.setVisibility(View.VISIBLE);
                } else {
                    daily3.setVisibility(View.GONE);
                }
                daily3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CallSingleTagActivity(daily3.getText().toString());
                    }
                });

                // Index 6 is category 4, handled the same way as category 1.
                String daily4t = singleRowValues[6];
                final TextView daily4 = ((TextView) convertView.findViewById(R.id.daily4));
                if (daily4t != null && !daily4t.isEmpty() && !daily4t.equals("null")) {
                    daily4.setText(daily4t);
                    daily4.setVisibility(View.VISIBLE);
                } else {
                    daily4.setVisibility(View.GONE);
                }
                daily4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CallSingleTagActivity(daily4.getText().toString());
                    }
                });

                // Index 7 is category 5, handled the same way as category 1.
                String daily5t = singleRowValues[7];
                final TextView daily5 = ((TextView) convertView.findViewById(R.id.daily5));
                if (daily5t != null && !daily5t.isEmpty() && !daily5t.equals("null")) {
                    daily5.setText(daily5t);
                    daily5.setVisibility(View.VISIBLE);
                } else {
                    daily5.setVisibility(View.GONE);
                }
                daily5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CallSingleTagActivity(daily5.getText().toString());
                    }
                });

                final ImageView favstar = ((ImageView) convertView.findViewById(R.id.favstar));
                // Only the exact text "No" counts as not favorite; anything else, including
                // "null", lights the star.
                boolean isFavorite = singleRowValues[8].equals("No") ? false : true;
                if (!isFavorite) {
                    favstar.setImageResource(R.drawable.staroff);
                } else {
                    favstar.setImageResource(R.drawable.staron);
                }


                favstar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each tap opens its own writable database and closes it in the finally
                        // block below.
                        SQLiteDatabase databaseForUpdate = new EngShalaSQL(getApplication()).getWritableDatabase();
                        // The row is found by its ID. If it no longer exists, nothing changes on
                        // screen or in the database.
                        Cursor cursorForUpdate = databaseForUpdate.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID) + " = ?  Limit 1", new String[]{rowId});
                        try {
                            if (cursorForUpdate.moveToFirst()) {
                                String newState;
                                // The toggle reads the stored value from the database, not the
                                // cached list text.
                                if (cursorForUpdate.getString(cursorForUpdate.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite))).equals("No")) {
                                    // "No" flips to "Yes". Any other stored value flips to "No",
                                    // and the star image changes to match.
                                    newState = "Yes";
                                    favstar.setImageResource(R.drawable.staron);
                                } else {
                                    newState = "No";
                                    favstar.setImageResource(R.drawable.staroff);
                                }

                                ContentValues newValues = new ContentValues();
                                newValues.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite), newState);
                                // Writes only the favorite column of rows with this ID.
                                databaseForUpdate.update("ITEMS", newValues, FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID) + " = ?", new String[]{rowId});
                                // The cached row gets the new value too, so a rebound row shows it.
                                singleRowValues[8] = newState;
                                // Repacks the row with the same separator so later binds and
                                // splits see the new flag at index 8.
                                itemRows.set(position, TextUtils.join("_SEP_", singleRowValues));
                                // Asks MainActivity to refresh its navigation drawer label after
                                // the count of favorites may have changed.
                                SetFavoriteText();
                            }
                        } catch (Exception e) {

                        } finally {
                            cursorForUpdate.close();
                            databaseForUpdate.close();
                        }
                    }
                });

                ((LinearLayout) convertView.findViewById(R.id.popShowDialog)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Tapping the text area opens the same popup as tapping the image.
                        ClickToShowPopup(v, Integer.parseInt(rowId));
                        ((RelativeLayout) imageView.getParent().getParent()).setPressed(true);
                    }
                });
            } else {
                Log.e(TAG, "Else null");
                return null;
            }
            return convertView;
        }

        public void setItemHeight(int height) {
            // Skips work when the height is unchanged, so repeated layout passes do not set the
            // size again or rebind every cell.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, mItemHeight);
            // The fetcher is told the new size before notifyDataSetChanged rebinds cells, so their
            // loads use it.
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        public void SetFavoriteText() {
            ((MainActivity) getApplicationContext()).changeNavigationDrawerItemText();
        }
    }

    /**
     * Popup that shows one row's image, texts, tags and explanations, loading them from the
     * database by the ID passed under "Location".
     */
    public static class MyDialogFragment extends DialogFragment {
        /**
         * Remembered with url so onResume can request the image again after the dialog comes back
         * from a pause.
         */
        ImageView popupimageAgain;
        String url;

        @Override
        public void onPause() {
            super.onPause();
            Log.e("Dialog", "Paused");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Both are set only once onCreateView has found the row. The view is cleared first so
            // the old image is not shown while the new load runs.
            if (popupimageAgain != null && url != null) {
                Log.e("Dialog", "NotNull CaLLED");
                popupimageAgain.setImageDrawable(null);
                MainActivity.mImageFetcher.loadImage(url, popupimageAgain);

            }
            Log.e("Dialog", "Resume");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.e("Dialog", "Destroyed");
        }

        public void CallSingleTagActivity(String tagName) {
            // Starts a fresh SingleTagActivity on top for the given tag, unlike the activity's own
            // method, which reloads in place.
            Intent singleTag = new Intent(getActivity(), SingleTagActivity.class);
            singleTag.putExtra("tagName", tagName);
            startActivity(singleTag);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Style has to be set here in onCreate, before the dialog and its view are created,
            // for the frameless popup theme to take effect.
            setStyle(STYLE_NO_FRAME, R.style.Theme_Pop);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                Log.e("SingleTagActivity", "MyDialogFragment oncreatView called..");
                // The application context is used both for the database helper and to resolve
                // column names.
                final Context applicationContext = getActivity().getApplicationContext();
                SQLiteDatabase dbfav = new EngShalaSQL(applicationContext).getReadableDatabase();

                View v = inflater.inflate(R.layout.idiom_pop_layout, container, false);
                Bundle bundle = this.getArguments();
                // The ID is stored as an int and turned back into text for the query. When no row
                // matches, the inflated layout is returned unfilled.
                Cursor cursorForShortDescription = dbfav.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(applicationContext, R.string.Column_ID) + " = ?  Limit 1", new String[]{Integer.toString(bundle.getInt("Location"))});
                try {
                    if (cursorForShortDescription.moveToFirst()) {
                        ImageView popupimage = ((ImageView) v.findViewById(R.id.popupimage));

                        String imageURL = cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_ImageID))).replace("http://", "https://");
                        popupimageAgain = popupimage;
                        url = imageURL;
                        MainActivity.mImageFetcher.loadImage(imageURL, popupimage);

                        TextView pop1 = (TextView) v.findViewById(R.id.tagpopup1);
                        // Popup tags are display only; unlike the grid chips, they get no click
                        // handling.
                        pop1.setClickable(false);
                        String pop1t = cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Cat_1)));
                        // Same hiding rule as the grid chips: null, empty or the text "null" hides
                        // the tag.
                        if (pop1t != null && !pop1t.isEmpty() && !pop1t.equals("null")) {
                            pop1.setText(pop1t);
                        } else {
                            pop1.setVisibility(View.GONE);
                        }

                        TextView pop2 = (TextView) v.findViewById(R.id.tagpopup2);
                        pop2.setClickable(false);
                        String pop2t = cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Cat_2)));
                        if (pop2t != null && !pop2t.isEmpty() && !pop2t.equals("null")) {
                            pop2.setText(pop2t);
                        } else {
                            pop2.setVisibility(View.GONE);
                        }

                        TextView pop3 = (TextView) v.findViewById(R.id.tagpopup3);
                        pop3.setClickable(false);
                        String pop3t = cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Cat_3)));
                        if (pop3t != null && !pop3t.isEmpty() && !pop3t.equals("null")) {
                            pop3.setText(pop3t);
                        } else {
                            pop3.setVisibility(View.GONE);
                        }

                        TextView pop4 = (TextView) v.findViewById(R.id.tagpopup4);
                        pop4.setClickable(false);
                        String pop4t = cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Cat_4)));
                        if (pop4t != null && !pop4t.isEmpty() && !pop4t.equals("null")) {
                            pop4.setText(pop4t);
                        } else {
                            pop4.setVisibility(View.GONE);
                        }

                        TextView pop5 = (TextView) v.findViewById(R.id.tagpopup5);
                        pop5.setClickable(false);
                        String pop5t = cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Cat_5)));
                        if (pop5t != null && !pop5t.isEmpty() && !pop5t.equals("null")) {
                            pop5.setText(pop5t);
                        } else {
                            pop5.setVisibility(View.GONE);
                        }
                        final TextView hindipopup = ((TextView) v.findViewById(R.id.hindipopup));
                        hindipopup.setText(cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Hindi_Devnagri))));
                        final TextView englishpop = ((TextView) v.findViewById(R.id.englishpop));
                        englishpop.setText(cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_English))));

                        final TextView engExp = (TextView) v.findViewById(R.id.englishExplanation);
                        // An explanation that is empty after trimming hides its whole parent
                        // panel. The text is still set, so a later show has it.
                        if (cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_English_Explanation))).toString().trim().isEmpty()) {
                            ((RelativeLayout) engExp.getParent()).setVisibility(View.GONE);
                        }
                        engExp.setText(cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_English_Explanation))));
                        final TextView hinExp = (TextView) v.findViewById(R.id.hindiExplanation);
                        if (cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Hindi_Explanation))).toString().trim().isEmpty()) {
                            ((RelativeLayout) hinExp.getParent()).setVisibility(View.GONE);
                        }
                        hinExp.setText(cursorForShortDescription.getString(cursorForShortDescription.getColumnIndex(FetchColumnName.FetchTheName(applicationContext, R.string.Column_Hindi_Explanation))));

                        ((RelativeLayout) v.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Closes only this popup; the grid underneath is left as it was.
                                MyDialogFragment.this.dismiss();
                            }
                        });
                        ((ImageView) v.findViewById(R.id.hindiCopy)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Copies the text currently shown in the Hindi view, not a fresh
                                // read from the database, then confirms with a short toast.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(hindipopup.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ((ImageView) v.findViewById(R.id.engCopy)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Same as the Hindi copy, using the English view's text.
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(englishpop.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                } catch (Throwable e) {
                } finally {
                    // Runs after any exception in filling the view, so the cursor and database
                    // close and the partly filled view is still returned.
                    cursorForShortDescription.close();
                    dbfav.close();
                }
                return v;
            } catch (Exception e) {
                // Reached only when setup before the inner try fails, such as inflating or opening
                // the database. The fragment then has no view.
                Log.e("SingleTagActivity", "PopupException : " + e.toString());
                return null;
            }
        }
    }

}
