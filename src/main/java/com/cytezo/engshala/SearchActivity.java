/*
 * Searches the local ITEMS table as the user types into a toolbar search field, and shows each
 * match as a card in a grid of square thumbnails. onQueryTextChange calls CreateDataArray, which
 * queries the database and fills itemRows with one packed "_SEP_"-joined string per row;
 * ImageAdapter reads those strings back by fixed field index to bind each card. The grid shows no
 * items until a layout listener has measured it and set the column count, so both that listener
 * and a query change must happen before anything appears. Tapping a card opens MyDialogFragment,
 * which reloads the full row by ID; tapping a tag opens SingleTagActivity; tapping the star flips
 * the row's favourite flag in the database and in itemRows. Image loading goes through the
 * ImageFetcher held by MainActivity, and this screen pauses and resumes that shared instance.
 */
package com.cytezo.engshala;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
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
import android.view.inputmethod.InputMethodManager;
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

public class SearchActivity extends AppCompatActivity {
    /**
     * Latest query text. onQueryTextChange sets it, and CreateDataArray then overwrites it in
     * place with the quote-escaped, trimmed form it puts into the SQL.
     */
    public String searchTextGolbal;

    private final static String IMAGE_CACHE_DIR = "thumbs";
    ViewGroup container;
    /**
     * Not created here but taken from MainActivity's static field, so the pause and exit-early
     * flags set by this activity apply to that shared fetcher.
     */
    private ImageFetcher mImageFetcher;
    String TAG = "SearchActivity";
    private ImageAdapter mAdapter;
    private Toolbar mToolbar;

  /**
   * One packed string per matching row, with fields in the order ID, Devanagari, English, Cat_1 to
   * Cat_5, IsFavorite, ImageID. Each rebuild replaces the list, and the adapter reads this field
   * directly, so there is no separate copy to keep in sync.
   */
  ArrayList<String> itemRows ;

    /**
     * Thumbnail size and spacing in pixels from dimension resources. The layout listener uses them
     * to work out the column count and the item height.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;

    /**
     * Sets up the toolbar, the adapter and the grid. The grid stays empty until the layout
     * listener below has set a column count and a query change has filled itemRows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Log.e("SearchActitvity","SearchActivity Start");
        // Created here so the adapter has a list to read before the first query arrives.
        itemRows = new ArrayList<String>();
        //Creating Back button and Icon Colors
        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Replaces the toolbar's default overflow and up-arrow drawables with the app's own icons.
        Drawable overflowIcon = getResources().getDrawable(R.drawable.ic_overflow);
        mToolbar.setOverflowIcon(overflowIcon);
        Drawable upArrowIcon = getResources().getDrawable(R.drawable.sc_back);
        mToolbar.setNavigationIcon(upArrowIcon);


        // Creating an Image Adapter and in it we manipulate the data
        mAdapter = new ImageAdapter(getApplicationContext());

        // getDimensionPixelSize converts the dimension resources to whole pixels for the integer
        // arithmetic in onGlobalLayout.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Get ImageFetcher from MainActivity
        mImageFetcher = MainActivity.mImageFetcher;

        // Final so the anonymous layout listener can read its width and remove itself.
        final GridView mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setAdapter(mAdapter);
        // A fling pauses image loading only when Utils.hasHoneycomb() is false. Any other scroll
        // state, idle or touch scroll, always resumes loading.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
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
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {}
        });

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The width of each column is variable
        // as the GridView has stretchMode=columnWidth. The column width is used to set the height
        // of each view so we get nice square thumbnails.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Runs its calculation only while the adapter has no column count. Once a
                        // count is set, later layout passes do nothing even before the listener is
                        // removed.
                        if (mAdapter.getNumColumns() == 0) {
                            // The integer division already rounds down, so floor does not change
                            // the value. Example: width 1080, thumb 200 and spacing 10 give 1080 /
                            // 210 = 5 columns.
                            final int numColumns = (int) Math.floor(
                                    mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                            // A zero width (not laid out yet) or a width narrower than one cell
                            // gives 0 columns. The listener then stays registered and tries again
                            // on the next layout pass.
                            if (numColumns > 0) {
                                // Continuing the example: 1080 / 5 - 10 = 206 pixels, which
                                // becomes both the column width and the item height, so thumbnails
                                // are square.
                                final int columnWidth =
                                        (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                                // setNumColumns does not notify the grid itself. The setItemHeight
                                // call that follows does, so it must come after setNumColumns for
                                // getCount to start returning rows.
                                mAdapter.setNumColumns(numColumns);
                                mAdapter.setItemHeight(columnWidth);
                                // removeOnGlobalLayoutListener exists only from API 16. Older
                                // versions use the deprecated removeGlobalOnLayoutListener.
                                if (Utils.hasJellyBean()) {
                                    mGridView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                } else {
                                    mGridView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                }
                            }
                        }
                    }
                });


    }

    /**
     * Inflates the menu and wires its SearchView to this activity's searchable configuration. The
     * view is expanded, given the app's icons, and the keyboard is forced open so typing can start
     * at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchmanager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchmenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView)searchmenuItem.getActionView();
        searchView.setSearchableInfo(searchmanager.getSearchableInfo(this.getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search..");
        // Swaps the SearchView's internal magnifier and close-button images for the app's
        // drawables.
        ImageView searchBtnImage = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchBtnImage.setImageResource(R.drawable.ic_search);
        ImageView closeButtonImage = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButtonImage.setImageResource(R.drawable.ic_search_close);

        // Gives the search field focus so that the forced keyboard types into it.
        searchView.setFocusable(true);
        searchView.requestFocus();
        searchView.requestFocusFromTouch();


        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. hideKeyBoard does that
        // on Up and in onPause.
        InputMethodManager inputmngr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        inputmngr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);




        // Results are driven entirely by text changes. Each keystroke rebuilds the list
        // synchronously on the UI thread.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returns false so the SearchView performs its default submit action. The grid already
            // holds the results from the last text change.
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("SearchActivity", "TextSubmited");
                return false;
            }

            // Any exception while rebuilding or refreshing is logged, and loading is still resumed
            // below. The grid then keeps whatever itemRows holds at that point.
            @Override
            public boolean onQueryTextChange(String newText) {
                // Image loading is paused while the list is rebuilt on every keystroke, and
                // resumed once it is rebuilt.
                mImageFetcher.setPauseWork(true);
                searchTextGolbal = newText;
                Log.e("SearchActivity", "Textchanged to " + newText);
                try {
                    CreateDataArray() ;
                    // Clears the exit-early flag that onPause sets, so thumbnails for the new
                    // results load even if this is the first query after returning to the screen.
                    mImageFetcher.setExitTasksEarly(false);
                    mAdapter.notifyDataSetChanged();
                }

                catch(Exception e) {
                    Log.e(TAG, "Error on text changed "+e.toString());

                }
                mImageFetcher.setPauseWork(false);
                return false;
            }
        });


        return true;
    }

    /**
     * The search item is consumed with no action, Up hides the keyboard and finishes, and every
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            return true;
        }


        // The keyboard is hidden while the window still exists, before finish tears the activity
        // down.
        if (id == android.R.id.home) {
            hideKeyBoard();
            Log.e("SearchActivity"," Activity Finished");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds itemRows from the search text. The list is replaced before the empty check,
     * so a blank query leaves the grid with no rows.
     */
    public void CreateDataArray () {
        // Before the query runs, single quotes are doubled and the text is trimmed, in that order.
        // Example: " don't " becomes "don''t", which SQLite reads inside the literal as don't.
        itemRows = new ArrayList<String>() ;
        // Escape single quotes for the SQL string literal
        searchTextGolbal = searchTextGolbal.replace("'","''").trim();
        // A blank or whitespace-only query stops here with the freshly emptied list, so clearing
        // the field empties the grid.
        if(searchTextGolbal.isEmpty() == true) {
            return;
        }else {
            // A new helper and readable database are opened on every call, and both are closed in
            // the finally block.
            EngShalaSQL engShalaSQL = new EngShalaSQL(getApplicationContext());
            SQLiteDatabase db = engShalaSQL.getReadableDatabase();
            // Matches rows whose English, Roman Hindi or Devanagari column contains the text
            // anywhere, through LIKE '%text%', with the highest server ID first. Column names come
            // from string resources through FetchColumnName. Example: typing rain matches any row
            // whose English text contains rain.
            Cursor cursor = db.rawQuery("Select * from ITEMS Where ( " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English) + " LIKE  '%" + searchTextGolbal + "%' OR " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Roman) + " LIKE  '%" + searchTextGolbal + "%' OR " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Devnagri) + " LIKE  '%" + searchTextGolbal + "%' ) Order By " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ServerID) + " desc ", null);

            // An exception while reading ends the loop. Rows already added stay in itemRows, and
            // the error is not logged.
            try {
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        // This field order fixes the DataArray indices that getView reads, 0
                        // through 9. A null column becomes the literal text "null" through string
                        // concatenation, which is why the tag checks in getView compare against
                        // "null".
                        String rowValue = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Devnagri))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_1))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_2))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_3))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_4))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_5))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite))) + "_SEP_" +
                                cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ImageID)));
                        // Rows are appended in cursor order, so grid position follows the
                        // descending server-ID order of the query.
                        itemRows.add(rowValue);
                        cursor.moveToNext();
                    }
                } else {
                    // No matching rows: the list stays empty and the grid shows nothing.
                    Log.e("FavoriteFragment", "Content Over and Out");
                }

            } catch (Exception e) {

            } finally {
                // Runs whether or not reading failed, so each call releases the cursor and the
                // database it opened.
                cursor.close();
                db.close();
            }
        }

    }

    /**
     * Grid adapter over itemRows. It reports no items until setNumColumns has been given a
     * non-zero value.
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * Application context passed in from onCreate. Views are inflated with the activity itself
         * instead.
         */
        private final Context mContext;
        /**
         * Last height applied, compared against new values so a repeated height is ignored. Starts
         * at 0.
         */
        private int mItemHeight = 0;
        /**
         * Stays 0 until the layout listener has measured the grid. While it is 0, getCount hides
         * every row.
         */
        private int mNumColumns = 0;
        private int mActionBarHeight = 0;
        /**
         * Rebuilt with the item height by setItemHeight. It starts as match-parent in both
         * directions.
         */
        private AbsListView.LayoutParams mImageViewLayoutParams;
        /**
         * Builds the initial layout params and the action bar height once, when the activity
         * creates the adapter.
         */
        public ImageAdapter(Context context) {
            super();
            mContext = context;
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            // Resolves the theme's actionBarSize attribute and converts its complex dimension to
            // pixels. If the attribute does not resolve, the height stays 0.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data, context.getResources().getDisplayMetrics());
            }

        }

        /**
         * Row count depends on both the column count and itemRows, so a change to either needs a
         * notifyDataSetChanged to reach the grid.
         */
        @Override
        public int getCount() {
            // If columns have yet to be determined, return no items
            if (getNumColumns() == 0) {
                return 0;
            }

            // Counts every packed row. toArray builds a copy only to read its length, which equals
            // itemRows.size().
            return itemRows.toArray().length ;
        }

        @Override
        public Object getItem(int position) {
            // Positions below mNumColumns map to null. Later positions map to itemRows index
            // position minus mNumColumns; for example, with 5 columns, position 7 maps to row 2.
            return position < mNumColumns ?
                    null : itemRows.toArray()[position - mNumColumns];
        }

        /**
         * Uses the same offset as getItem: 0 for the first mNumColumns positions, and position
         * minus mNumColumns after that.
         */
        @Override
        public long getItemId(int position) {
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            // Two types of views, the normal ImageView and the top row of empty views
            return 2;
        }

        /**
         * The first mNumColumns positions report type 1 and all others type 0, matching the two
         * types declared above.
         */
        @Override
        public int getItemViewType(int position) {
            return (position < mNumColumns) ? 1 : 0;
        }

        /**
         * Reports stable IDs even though getItemId derives each ID from the position alone.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Binds a card from itemRows at the same index as the grid position. Each text,
         * visibility, icon and listener is set on every call, so a recycled view never shows the
         * previous row's data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // Only positions inside itemRows are bound. Any other position falls through to a null
            // return.
            if (position < itemRows.size()) {
                // The limit of -1 keeps trailing empty fields. Example: "a_SEP_b_SEP_" splits into
                // three parts, not two, so a row with an empty ImageID still has index 9.
                String[] DataArray = itemRows.toArray()[position].toString().split("_SEP_", -1);

                // Inflates the card only when the grid has no view to recycle. Otherwise the old
                // view is rebound in place.
                if (convertView == null) {
                    convertView = View.inflate(SearchActivity.this, R.layout.my_item_layout, null);
                }

                // Captured as final for the click listeners. Integer.parseInt turns it into the
                // row ID the dialog looks up.
                final String thisRowID = DataArray[0];


                final ImageView memeimage = (ImageView) convertView.findViewById(R.id.memeimage);

//              Set Image of MemeSet
                String IMAGE_URL = DataArray[9].replace("http://", "https://");

                mImageFetcher.loadImage(IMAGE_URL, memeimage);
                // Opens the detail dialog for this row, then marks the card's RelativeLayout, two
                // levels above the image, as pressed.
                memeimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClickToShowPopup(view,Integer.parseInt(thisRowID));
                        ((RelativeLayout)memeimage.getParent().getParent()).setPressed(true);
                    }
                });


                TextView hindiTV = (TextView) convertView.findViewById(R.id.hinditext);
                hindiTV.setText(DataArray[1]);

                TextView englishTV = (TextView) convertView.findViewById(R.id.englishtext);
                englishTV.setText(DataArray[2]);
                // Cat_1 to Cat_5 sit at indices 3 to 7. Each tag is shown only if its text is
                // non-empty and not the literal "null"; otherwise it is set to GONE so it takes no
                // space.
                String daily1String = DataArray[3];
                final TextView daily1 = (TextView) convertView.findViewById(R.id.daily1);
                final TextView daily2 = (TextView) convertView.findViewById(R.id.daily2);
                final TextView daily3 = (TextView) convertView.findViewById(R.id.daily3);
                final TextView daily4 = (TextView) convertView.findViewById(R.id.daily4);
                final TextView daily5 = (TextView) convertView.findViewById(R.id.daily5);
                // Set Daily1 TextVIew
                if (daily1String != null && !daily1String.isEmpty() && !daily1String.equals("null")) {
                    daily1.setText(daily1String);
                    daily1.setVisibility(View.VISIBLE);
                } else {
                    daily1.setVisibility(View.GONE);
                }
                // Each tag click sends the text the tag currently shows to SingleTagActivity, so a
                // recycled view always opens the tag of the row it now displays.
                daily1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CallSingleTagActivity(daily1.getText().toString());
                    }
                });
                // Cat_2, at index 4, follows the same show-or-hide rule as Cat_1.
                String daily2String = DataArray[4];
                // Set Daily2 TextVIew

                if (daily2String != null && !daily2String.isEmpty() && !daily2String.equals("null")) {
                    daily2.setText(daily2String);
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

                String daily3String = DataArray[5];
                // Set Daily3 TextVIew
                if (daily3String != null && !daily3String.isEmpty() && !daily3String.equals("null")) {
                    daily3.setText(daily3String);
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
                String daily4String = DataArray[6];
                // Set Daily4 TextVIew
                if (daily4String != null && !daily4String.isEmpty() && !daily4String.equals("null")) {
                    daily4.setText(daily4String);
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
                String daily5String = DataArray[7];
                // Set Daily5 TextVIew
                if (daily5String != null && !daily5String.isEmpty() && !daily5String.equals("null")) {
                    daily5.setText(daily5String);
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

                // Index 8 holds the favourite flag. Only the exact value "No" shows the empty
                // star; any other value, including "null", shows the filled one.
                String FavoriteString = DataArray[8];
                final ImageView favstar = (ImageView) convertView.findViewById(R.id.favstar);
                if (FavoriteString.equals("No")) {
                    favstar.setImageResource(R.drawable.staroff);
                } else {
                    favstar.setImageResource(R.drawable.staron);
                }
                // Each tap reads the flag from the database, flips it, writes it back and updates
                // the icon and the packed row.
                favstar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the favourite flag from the current database value, not from the
                        // packed string.
                        EngShalaSQL engShalaSQL = new EngShalaSQL(getApplication());
                        // Opens a writable database for the update. It is closed in the finally
                        // block below.
                        SQLiteDatabase db = engShalaSQL.getWritableDatabase();
                        // Looks the row up by ID with a bound parameter and reads at most one row.
                        // If no row matches, nothing changes.
                        Cursor cursor = db.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID) + " = ?  Limit 1", new String[]{thisRowID});
                        try {
                            if (cursor.moveToFirst()) {
                                String newState = "No";
                                // "No" becomes "Yes", and any other stored value becomes "No".
                                // Example: a row stored as "Yes" turns "No" and shows the empty
                                // star.
                                if (cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite))).equals("No")) {
                                    newState = "Yes";
                                    favstar.setImageResource(R.drawable.staron);

                                } else {
                                    newState = "No";
                                    favstar.setImageResource(R.drawable.staroff);
                                }
                                // Writes the new flag only to the IsFavorite column of rows with
                                // this ID.
                                ContentValues cv = new ContentValues();
                                cv.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite), newState);
                                // The update uses the same ID filter as the lookup, so only the
                                // tapped row's flag changes.
                                db.update("ITEMS", cv, FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID) + " = ?", new String[]{thisRowID});
                                // The cached row gets the new flag too, so a rebound row shows it.
                                DataArray[8] = newState;
                                // position and DataArray are the values captured when this view
                                // was bound. Because the split kept every field, joining with
                                // "_SEP_" rebuilds a string with the same 10 fields.
                                itemRows.set(position, TextUtils.join("_SEP_", DataArray));

                                // Runs after the database update. If it throws, the empty catch
                                // below absorbs the error, and the stored flag has already
                                // changed.
                                SetFavoriteText();
                            }
                        } catch (Exception e) {

                        } finally {
                            // Closes the cursor and database on every path, including after an
                            // exception.
                            cursor.close();
                            db.close();
                        }
                    }
                });
                // The text area of the card opens the same detail dialog as the thumbnail and
                // marks the card pressed in the same way.
                LinearLayout clicktoshowLayout = (LinearLayout) convertView.findViewById(R.id.popShowDialog);
                clicktoshowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickToShowPopup(v,Integer.parseInt(thisRowID));
                        ((RelativeLayout)memeimage.getParent().getParent()).setPressed(true);

                    }
                });
                return convertView;
            }

            return null;

        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // Repeating the current height returns early without notifying. Since mItemHeight
            // starts at 0, a first call with height 0 also returns here.
            if (height == mItemHeight) {
                return;
            }
            // Stores the new height so a later call with the same value is skipped.
            mItemHeight = height;
            mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
            // Tells the shared fetcher the target image size, so thumbnails are decoded at about
            // the column width, for example 206 pixels.
            mImageFetcher.setImageSize(height);

            // Redraws the grid. This is also what lets the column count set just before take
            // effect in getCount.
            notifyDataSetChanged();
        }

        /**
         * Stores the count without notifying the grid. The caller relies on setItemHeight for the
         * refresh.
         */
        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        /**
         * Calls changeNavigationDrawerItemText on MainActivity, reached by casting the application
         * context.
         */
        public void SetFavoriteText() {
            ((MainActivity) getApplicationContext()).changeNavigationDrawerItemText();
        }



    }


    /**
     * Static dialog showing the full row whose ID arrives in the "Location" argument. It reads the
     * row itself instead of using the grid's packed string, so it also shows the explanation
     * columns.
     */
    public static class MyDialogFragment extends DialogFragment {
        /**
         * Set by onCreateView once the row is found, so onResume can reload the image into the
         * same view.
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
            // Only reloads after onCreateView has found a row. Because onResume also runs after
            // the first onCreateView, the image is requested twice when the dialog opens.
            if(popupimageAgain!=null && url !=null) {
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

        /**
         * Fragment-side copy of the activity method, since a static nested class cannot call it
         * directly. It starts SingleTagActivity from getActivity() with the same "tagName" extra.
         */
        public void CallSingleTagActivity(String Tag) {
            Intent singletag = new Intent(getActivity(),SingleTagActivity.class);
            singletag.putExtra("tagName",Tag);
            startActivity(singletag);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Called before the view exists, so the frameless style and Theme_Pop apply when the
            // dialog window is built.
            this.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Pop);

        }

        /**
         * Opens the database, inflates the layout and fills it from the row with the given ID. If
         * no row matches, the inflated layout is returned unfilled. An exception outside the
         * cursor work returns a null view.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            try {
                Log.e("SearchActivity", "MyDialogFragment oncreatView called..");
                // Uses the application context for the database helper and for column-name
                // lookups.
                Context popupContext = getActivity().getApplicationContext();
                EngShalaSQL engShalaSQL = new EngShalaSQL(popupContext);
                SQLiteDatabase db = engShalaSQL.getReadableDatabase();
                View v = inflater.inflate(R.layout.idiom_pop_layout, container, false);
                // Reads the int put under "Location" by ClickToShowPopup. If the arguments are
                // missing, the outer catch returns null.
                int rowId = getArguments().getInt("Location");

                // Looks up the row by ID with a bound parameter, converting the int back to text.
                Cursor cursor = db.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(popupContext, R.string.Column_ID) + " = ?  Limit 1", new String[]{Integer.toString(rowId)});

                try {
                    // Every view below is filled only when a row was found.
                    if (cursor.moveToFirst()) {

                        // Assign values to ImageView
                        ImageView popupimage = (ImageView) v.findViewById(R.id.popupimage);
                        String IMAGE_URL = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext,R.string.Column_ImageID))).replace("http://","https://");
                        // Remembers the image view and URL for the reload in onResume.
                        popupimageAgain = popupimage;
                        url = IMAGE_URL;
                        MainActivity.mImageFetcher.loadImage(IMAGE_URL, popupimage);

                        // Set Cat_1 TextVIew
                        final TextView tagpopup1 = (TextView) v.findViewById(R.id.tagpopup1);
                        String cate1String = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Cat_1)));
                        // Same rule as the grid for tags: empty or "null" tags are set to GONE.
                        // Shown tags keep the visibility from the freshly inflated layout, so no
                        // VISIBLE call is needed.
                        if (cate1String != null && !cate1String.isEmpty() && !cate1String.equals("null")) {
                            tagpopup1.setText(cate1String);
                        } else {
                            tagpopup1.setVisibility(View.GONE);
                        }
                        // Each tag opens SingleTagActivity with the text the tag shows.
                        tagpopup1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup1.getText().toString());
                            }
                        });
                        // Set Cat_2 TextVIew
                        final TextView tagpopup2 = (TextView) v.findViewById(R.id.tagpopup2);
                        String cate2String = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Cat_2)));
                        if (cate2String != null && !cate2String.isEmpty() && !cate2String.equals("null")) {
                            tagpopup2.setText(cate2String);
                        } else {
                            tagpopup2.setVisibility(View.GONE);
                        }
                        tagpopup2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup2.getText().toString());
                            }
                        });
                        // Set Cat_3 TextVIew
                        final TextView tagpopup3 = (TextView) v.findViewById(R.id.tagpopup3);
                        String cate3String = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Cat_3)));
                        if (cate3String != null && !cate3String.isEmpty()  && !cate3String.equals("null")) {
                            tagpopup3.setText(cate3String);
                        } else {
                            tagpopup3.setVisibility(View.GONE);
                        }
                        tagpopup3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup3.getText().toString());
                            }
                        });
                        // Set Cat_4 TextVIew

                        final TextView tagpopup4 = (TextView) v.findViewById(R.id.tagpopup4);
                        String cate4String = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Cat_4)));
                        if (cate4String != null && !cate4String.isEmpty()  && !cate4String.equals("null")) {
                            tagpopup4.setText(cate4String);
                        } else {
                            tagpopup4.setVisibility(View.GONE);
                        }

                        tagpopup4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup4.getText().toString());

                            }
                        });
                        // Set Cat_5 TextVIew

                        final TextView tagpopup5 = (TextView) v.findViewById(R.id.tagpopup5);
                        String cate5String = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Cat_5)));
                        if (cate5String != null && !cate5String.isEmpty()  && !cate5String.equals("null")) {
                            tagpopup5.setText(cate5String);
                        } else {
                            tagpopup5.setVisibility(View.GONE);
                        }
                        tagpopup5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CallSingleTagActivity(tagpopup5.getText().toString());
                            }
                        });
                        // Set DevnagriText
                        final TextView hindipopup = (TextView) v.findViewById(R.id.hindipopup);
                        // The Devanagari and English texts are set unconditionally, with no empty
                        // check.
                        hindipopup.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Hindi_Devnagri))));

                        // Set English Text
                        final TextView englishpop = (TextView) v.findViewById(R.id.englishpop);
                        englishpop.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_English))));
                        // Set Hindi and English Explanation

                        TextView englishExplanation =  (TextView)  v.findViewById(R.id.englishExplanation);
                        // toString on a String returns the same text. If this column is null, the
                        // call throws, the inner catch logs it, and the rest of the view stays
                        // unfilled.
                        String  englishExplanationString = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_English_Explanation))).toString();
                        Log.e("TimeLineActivty","englishExplanation text: "+englishExplanationString);
                        // Text that is empty after trimming hides the explanation's whole parent
                        // RelativeLayout, not only the text view.
                        if (englishExplanationString.trim().isEmpty() ==true) {
                            RelativeLayout mRelativeLayout = (RelativeLayout)englishExplanation.getParent();
                            mRelativeLayout.setVisibility(View.GONE);
                        }
                        englishExplanation.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_English_Explanation))));

                        TextView hindiExplanation =  (TextView)  v.findViewById(R.id.hindiExplanation);
                        String hindiExplanationString = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Hindi_Explanation))).toString();
                        if (hindiExplanationString.trim().isEmpty() ==true) {
                            RelativeLayout mRelativeLayout = (RelativeLayout)hindiExplanation.getParent();
                            mRelativeLayout.setVisibility(View.GONE);
                        }

                        hindiExplanation.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(popupContext, R.string.Column_Hindi_Explanation))));


                        // Set ClickListener for close button
                        final RelativeLayout closeButton = (RelativeLayout) v.findViewById(R.id.close);
                        // Closes the dialog through dismiss.
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        });

                        // Copies the Devanagari text shown in the dialog to the clipboard and
                        // shows a short "Copied" toast.
                        ImageView hindicopy = (ImageView) v.findViewById(R.id.hindiCopy);
                        hindicopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(hindipopup.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();

                            }
                        });

                        // Copies the English text in the same way.
                        ImageView engcopy = (ImageView) v.findViewById(R.id.engCopy);
                        engcopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(englishpop.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();

                            }
                        });


                    }

                } catch (Exception Popupe) {
                    Log.e("SeachActivity", "POP Error" + Popupe.toString());

                } finally {
                    cursor.close();
                    db.close();
                }
                // Returned even when the lookup failed inside the inner try, because that catch
                // only logs.
                return v;

            } catch (Exception heyException) {
                // Reached when an error occurs outside the cursor work, for example with missing
                // arguments. A null view leaves the dialog with no content.
                Log.e("SearchActivity", "PopupException : "+heyException.toString());
                return  null;
            }
        }

    }

    /**
     * Each call builds a new dialog with a fade transition and puts rowId under "Location", the
     * key onCreateView reads. The View argument is not read here.
     */
    public void ClickToShowPopup(View v,int rowId) {
        Log.e("FavoriteFragment", "ClickToShowPopUp() called");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Bundle bundle = new Bundle();
        bundle.putInt("Location",rowId);
        MyDialogFragment seeNewDialogFrag = new MyDialogFragment();
        seeNewDialogFrag.setArguments(bundle);
        seeNewDialogFrag.show(ft, "abc");
    }

    /**
     * Starts SingleTagActivity with the tag text in the "tagName" extra. The grid's tag and
     * favourite handlers run in this activity and call this method.
     */
    public void CallSingleTagActivity(String Tag) {
        Intent singletag = new Intent(SearchActivity.this,SingleTagActivity.class);
        singletag.putExtra("tagName",Tag);
        startActivity(singletag);
    }

    /**
     * Hides the keyboard before the superclass pause, then updates the shared fetcher's flags.
     */
    @Override
    protected void onPause() {
        hideKeyBoard();
        super.onPause();
        // Clears any pause left by a fling and tells the shared fetcher to drop
        // pending work. onResume and onQueryTextChange undo the exit-early flag.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        Log.e("SearchActivit","On Pause Called");
    }

    /**
     * Re-enables loading after onPause asked the shared fetcher to exit early.
     */
    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        Log.e("SearchActivit","On Resume Called");
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        Log.e("SearchActivit","On Destroy Called");
    }
    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view holds focus.
     */
    protected  void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);    }
}
