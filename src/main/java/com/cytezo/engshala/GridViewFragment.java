/*
 * Shows a grid of items read from the local SQLite ITEMS table and keeps that table topped up from
 * a SOAP web service. onCreate flattens every ITEMS row into one "_SEP_"-joined string in
 * itemRows, and ImageAdapter splits those strings again to bind an image, two texts, up to five
 * tag labels and a favorite star. onCreateView resets the launcher badge, picks a periodic sync
 * interval from SYNCCHECK, registers the sync account and wires scrolling, column sizing and
 * pull-to-refresh. A refresh runs GetDataTaskByRefresh, which asks the service for items after the
 * highest stored server ID, inserts the returned JSON rows and rebuilds itemRows. Tapping an item
 * opens MyDialogFragment, which reloads that row from the database by its ID. The grid shows
 * nothing until the global layout listener has set the column count, and the image fetcher is
 * shared with MainActivity.
 */
package com.cytezo.engshala;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

import me.leolin.shortcutbadger.ShortcutBadger;
import com.cytezo.engshala.util.ImageFetcher;
import com.cytezo.engshala.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GridViewFragment extends Fragment {
    private static final String TAG = "ImageGridFragment";
    /**
     * Thumbnail size and spacing in pixels, from dimension resources; onGlobalLayout divides the
     * grid width by their sum to get the column count.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private ImageAdapter mAdapter;
    /**
     * Shared with MainActivity through its static field. Scrolling toggles its pause flag and
     * onPause/onResume toggle its exit-early flag.
     */
    ImageFetcher mImageFetcher;
    /**
     * One string per ITEMS row holding ten fields joined by "_SEP_" in a fixed order: ID, Hindi,
     * English, tags 1 to 5, favorite flag, image link. It is null until the first CreateDataArray
     * call, and getView and the favorite toggle index fields by these positions.
     */
    ArrayList<String> itemRows;
    /**
     * Saved in onCreateView so ImageAdapter.getView can inflate its rows with the same inflater.
     */
    LayoutInflater inflater;
    ViewGroup container;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Period handed to addPeriodicSync. It stays at 10 seconds until SYNCCHECK reports a completed
     * sync, when it becomes 12*3600 = 43200 seconds.
     */
    Integer sync_interval_in_seconds = 10 ;

    /**
     * ACCOUNT and ACCOUNT_TYPE name the account that CreateSyncAccount adds. AUTHORITY is the
     * content authority passed to every ContentResolver sync call.
     */
    public static final String ACCOUNT_TYPE = "engshala.com";
    public static final String AUTHORITY = "com.cytezo.engshala";
    public static final String ACCOUNT = "engshala";
    Account mAccount;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public GridViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapter is built, so itemRows is already filled when the grid first asks
        // for the count. This first call always rebuilds the list.
        CreateDataArray();
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mAdapter = new ImageAdapter(getActivity());
        // MainActivity must have set its static fetcher before this runs; the scroll, lifecycle
        // and adapter code all call it without a null check.
        mImageFetcher=MainActivity.mImageFetcher;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in fields because the adapter inflates rows outside this method.
        this.inflater=inflater;
        this.container=container;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setIcon(R.drawable.ic_logo);


        // Remove Badge
        try {
            // Resets the stored badge count in the "BadgeShared" preferences to 0. commit writes
            // synchronously, and then ShortcutBadger clears the launcher badge. Any failure is
            // only logged, so view creation goes on.
            Context context = getContext();
            SharedPreferences prefs = context.getSharedPreferences("BadgeShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("BadgeCount", 0);
            editor.commit();

            ShortcutBadger.removeCount(context.getApplicationContext());
            Log.e("ImageGridFragment", "Badge removed");

        } catch (Exception e) {
            Log.e("ImageGridFragment", "Error in on reset badge " + e.toString());
        }

        Log.e("ImageGridFragment", "TimelineFragment Starts");
        Log.e("ImageGridFragment", "SyncRequested");

        // Get sync interval from database: once the initial sync is complete, sync every 12 hours

        SQLiteDatabase sqLiteDatabase = new EngShalaSQL(getContext()).getReadableDatabase();
        // Only the first SYNCCHECK row is read. An empty table keeps the 10-second default.
        String queryFindSyncData = "Select ISSYNCCOMPLETED from SYNCCHECK ";
        Cursor cursor = sqLiteDatabase.rawQuery(queryFindSyncData,null);
        try {
        if (cursor.moveToFirst()){
            String sync_check = cursor.getString(0);
            // Any value other than exactly "FALSE" switches to the 12-hour period. A null value
            // makes equals throw, and the empty catch then leaves the default in place.
            if( !sync_check.equals("FALSE")){
                    sync_interval_in_seconds = 12*3600;
            }
        }
        } catch (Exception e){
        } finally {
            // Closes the cursor and database on every path, including when the read threw.
            cursor.close();
            sqLiteDatabase.close();
        }

        // Returns the same account whether it was just added or already existed.
        mAccount = CreateSyncAccount(getContext());

        try {
            // Marks the account syncable for AUTHORITY, turns on automatic sync and schedules the
            // periodic sync. A later call with the same account, authority and extras updates the
            // existing period instead of adding a second schedule, so each view creation resets it
            // to the current interval.
            ContentResolver.setIsSyncable(mAccount, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(mAccount, AUTHORITY, true);
            ContentResolver.addPeriodicSync(mAccount, AUTHORITY,
                Bundle.EMPTY, sync_interval_in_seconds);
            Log.e("TimeLineFragment", "PrediodicSync Added");
        } catch (Exception e) {
            Log.e("TimeLineFragment", "Periodic Sync Error :"+e.toString());
        }

        // Not attached to the container; the returned view becomes the fragment's root.
        View v = inflater.inflate(R.layout.fragment_grid_view, container, false);

        final GridView mGridView = (GridView) v.findViewById(R.id.gridView);
        // The adapter reports zero items until onGlobalLayout gives it a column count.
        mGridView.setAdapter(mAdapter);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == SCROLL_STATE_FLING) {
                    // Work is paused during a fling only before Honeycomb. Any other scroll state
                    // always unpauses the fetcher.
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible position plus the visible count reaches the total once the
                // last item is on screen. The adapter is only notified when CreateDataArray
                // reports a changed row count, but every bottom-of-list callback reruns the ITEMS
                // query.
                if(firstVisibleItem+visibleItemCount>=totalItemCount){
                    // setExitTasksEarly(false) re-enables loading before the grid rebinds to the
                    // rebuilt list.
                    if(CreateDataArray()){
                        mImageFetcher.setExitTasksEarly(false);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // This listener is used to get the final width of the GridView and then calculate the
        // number of columns and the width of each column. The column width is used to set the
        // height of each item.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {
                    // Acts only while the column count is still 0. Once the count is set, the
                    // listener removes itself, so later layouts do not resize the grid.
                    if (mAdapter.getNumColumns() == 0) {
                        // The division is integer, so the floor has no effect. Example: a width of
                        // 1080 with size 300 and spacing 10 gives 1080/310 = 3 columns and a
                        // column width of 1080/3 - 10 = 350. A width smaller than one cell gives 0
                        // columns, and the listener stays to try again on the next layout.
                        final int numColumns = (int) Math.floor(mGridView.getWidth() / (mImageThumbSize + mImageThumbSpacing));
                        if (numColumns > 0) {
                            final int columnWidth = (mGridView.getWidth() / numColumns) - mImageThumbSpacing;
                            mAdapter.setNumColumns(numColumns);
                            mAdapter.setItemHeight(columnWidth);
                            // removeOnGlobalLayoutListener exists only from Jelly Bean; older
                            // releases use the older method name.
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
        ///====================== Codes for Refresh =============================================

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.timeline_swipe_refresh);
        // Three colors for the refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(R.color.myPrimaryColor,R.color.gray,R.color.myPrimaryDarkColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off either in the no-network branch below or in the task's
                // onPostExecute.
                swipeRefreshLayout.setRefreshing(true);
                ConnectivityManager cm = ((ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE));
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // A network that is still connecting counts as available, so the task may start
                // before the connection is up.
                if (!(networkInfo != null && networkInfo.isConnectedOrConnecting())) {
                    // "No NETWORK AVAILABLE"
                    Toast.makeText(getContext(),"No Internet Connection Found !",Toast.LENGTH_LONG).show();
                    Log.e("TimeLineFragment","CheckConnection - no connection found");
                    swipeRefreshLayout.setRefreshing(false);
                } else {

                    // A new task is created on each refresh because an AsyncTask instance can be
                    // executed only once.
                    new GetDataTaskByRefresh().execute();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Undoes the exit-early flag set in onPause so images load again.
        mImageFetcher.setExitTasksEarly(false);
        Log.e("GridView", "OnResumeCalled");

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unpauses first so no waiting load stays blocked, then tells pending loads to stop early
        // while the fragment is not visible.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("GridView", "On Destroy Called");
    }

    /**
     * Binds the flattened strings in itemRows to grid rows and reports no items until the
     * column count is known.
     */
    private class ImageAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * Column width in pixels from onGlobalLayout, used as the item height; 0 until set.
         */
        private int mItemHeight = 0;
        private int mNumColumns = 0;
        /**
         * Pixel height of the theme's actionBarSize, left at 0 when the theme does not resolve
         * that attribute.
         */
        private int mActionBarHeight = 0;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public ImageAdapter(Context context) {
            super();
            mContext = context;
            // Starts as match-parent in both directions; setItemHeight replaces it with a fixed
            // height.
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Calculate ActionBar height
            TypedValue tv = new TypedValue();
            // resolveRefs is true, so a reference attribute is followed to its final dimension
            // before it is converted with the display metrics.
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            }

        }

        @Override
        public int getCount() {
            // If columns have yet to be determined, return no items
            if (getNumColumns() == 0) {
                return 0;
            }
            // The count is the length of itemRows; toArray copies the list on each call.
            return  itemRows.toArray().length;

        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId treat the first mNumColumns positions as empty header cells
            // and shift the rest. With 3 columns, position 5 maps to itemRows index 2. getView
            // reads itemRows at the position itself.
            return position < mNumColumns ?
                null : itemRows.toArray()[position - mNumColumns];
        }

        @Override
        public long getItemId(int position) {
            return position < mNumColumns ? 0 : position - mNumColumns;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the grid recycle header-position cells (type 1) apart from item
            // cells (type 0).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (position < mNumColumns) ? 1 : 0;

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup container) {

            String rowValue;
            String[] alldata;

            // Positions at or past the end of itemRows get no view.
            if(position >= itemRows.size() ){
                return null;
            }else{
                rowValue = itemRows.toArray()[position].toString();
                // The limit of -1 keeps trailing empty fields, so a row with an empty image link
                // still splits into ten parts and alldata[9] exists.
                alldata = rowValue.split("_SEP_", -1);
            }

            final View row;
            // A recycled row keeps its old texts, visibilities and listeners. Each is set again
            // below so nothing from the previous item shows.
            if (convertView == null) { // if it's not recycled, instantiate and initialize
                row = inflater.inflate(R.layout.my_item_layout, container, false);

            } else { // Otherwise re-use the converted view
                row = convertView;
            }
            // Field 0 is the row's local ID. It is parsed as an int on click and passed to the
            // favorite query as text.
            final String thisRowID = alldata[0];

            final ImageView memeimage = (ImageView) row.findViewById(R.id.memeimage);

            // Finally load the image asynchronously into the ImageView, this also takes care of
            // setting a placeholder image while the background thread runs
            String imagekalink = alldata[9].replace("http://", "https://");

            mImageFetcher.loadImage(imagekalink, memeimage);

            memeimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail dialog for this row's ID. The following line assumes the
                    // image's grandparent is a RelativeLayout and marks it pressed.
                    ClickToShowPopup(view, Integer.parseInt(thisRowID));
                    ((RelativeLayout)memeimage.getParent().getParent()).setPressed(true);
                }
            });

            final TextView hinditext = (TextView)row.findViewById(R.id.hinditext) ;
            final TextView englishtext = (TextView)row.findViewById(R.id.englishtext) ;
            // Fields 1 and 2 hold the Hindi and English texts.
            hinditext.setText(alldata[1]);
            englishtext.setText(alldata[2]);

            final  TextView daily1 = (TextView)row.findViewById(R.id.daily1);
            String tag1 = alldata[3];
            // CreateDataArray builds each row by string concatenation, so a database null arrives
            // here as the text "null". That text and the empty string both hide the label. The
            // visible branch sets VISIBLE again because a recycled row may have it hidden.
            if(tag1 == null || tag1.isEmpty() || tag1.equals("null")){
                daily1.setVisibility(View.GONE);
            }else{
                daily1.setText(tag1);
                daily1.setVisibility(View.VISIBLE);
            }


            // The listener reads the label text at click time, so it always matches the item
            // currently bound.
            daily1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallSingleTagActivity(daily1.getText().toString());}
            });


            // Fields 4 to 7 feed daily2 to daily5 by the same hide-or-show rule and the same click
            // behaviour.
            final  TextView daily2 = (TextView)row.findViewById(R.id.daily2);
            String tag2 = alldata[4];
            if(tag2 == null || tag2.isEmpty() || tag2.equals("null")){
                daily2.setVisibility(View.GONE);
            }else{
                daily2.setText(tag2);
                daily2.setVisibility(View.VISIBLE);
            }
            daily2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallSingleTagActivity(daily2.getText().toString());}
            });



            final  TextView daily3 = (TextView)row.findViewById(R.id.daily3);
            String tag3 = alldata[5];
            if(tag3 == null || tag3.isEmpty() || tag3.equals("null")){
                daily3.setVisibility(View.GONE);
            }else{
                daily3.setText(tag3);
                daily3.setVisibility(View.VISIBLE);
            }
            daily3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallSingleTagActivity(daily3.getText().toString());}
            });



            final  TextView daily4 = (TextView)row.findViewById(R.id.daily4);
            String tag4 = alldata[6];
            if(tag4 == null || tag4.isEmpty() || tag4.equals("null")){
                daily4.setVisibility(View.GONE);
            }else{
                daily4.setText(tag4);
                daily4.setVisibility(View.VISIBLE);
            }
            daily4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallSingleTagActivity(daily4.getText().toString());}
            });


            final  TextView daily5 = (TextView)row.findViewById(R.id.daily5);
            String tag5 = alldata[7];
            if(tag5 == null || tag5.isEmpty() || tag5.equals("null")){
                daily5.setVisibility(View.GONE);
            }else{
                daily5.setText(tag5);
                daily5.setVisibility(View.VISIBLE);
            }
            daily5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallSingleTagActivity(daily5.getText().toString());}
            });

            final ImageView favstar = (ImageView)row.findViewById(R.id.favstar);

            String isFavorite = alldata[8];
            // Only the exact text "No" shows the empty star; any other value, including "null",
            // shows the filled star.
            if(isFavorite.equals("No")){
                favstar.setImageResource(R.drawable.staroff);
            }else{
                favstar.setImageResource(R.drawable.staron);
            }

            favstar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Each tap opens its own writable database, looks the row up by ID with a
                    // bound parameter and closes both in the finally block.
                    SQLiteDatabase database = new EngShalaSQL(getContext()).getWritableDatabase();
                    String query = "Select * from ITEMS Where "+FetchColumnName.FetchTheName(getContext(), R.string.Column_ID)+" = ?  Limit 1";


                    Cursor cursor =  database.rawQuery(query,new String[]{thisRowID});
                    try{
                        if(cursor.moveToFirst())
                        {
                            // The current state is read from the table, not from alldata[8].
                            // Any value other than "No" counts as favorite and flips to "No".
                            String stateOfFavorite = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite)));
                            String newState;
                            // Toggle example: a stored "No" becomes "Yes" with the filled star,
                            // and anything else becomes "No" with the empty star. The icon changes
                            // before the update runs.
                            if(stateOfFavorite.equals("No"))
                            {
                                newState = "Yes";
                                favstar.setImageResource(R.drawable.staron);
                            }
                            else
                            {
                                newState = "No";
                                favstar.setImageResource(R.drawable.staroff);
                            }

                            ContentValues cv = new ContentValues();
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite), newState);
                            database.update("ITEMS", cv, FetchColumnName.FetchTheName(getContext(), R.string.Column_ID) + " = ?", new String[]{thisRowID});
                            // The cached row gets the new state too, so a rebound row shows it.
                            alldata[8] = newState;
                            // Replaces the cached string at this position, joined with the same
                            // separator that split used, so the ten-field layout is kept. Without
                            // this, a recycled row would show the old star, because
                            // CreateDataArray rebuilds only when the row count changes.
                            itemRows.set(position, TextUtils.join("_SEP_", alldata));
                            // Asks MainActivity to refresh its navigation drawer item text after
                            // the favorite changes.
                            SetFavoriteText();

                        }
                    }catch (Exception e){}
                    finally {
                        cursor.close();
                        database.close();
                    }
                }
            });

            //onclick for dialog

            final LinearLayout popDialogLinearLayout = (LinearLayout)row.findViewById(R.id.popShowDialog);
            // The text area opens the same dialog as the image and marks the same layout pressed.
            popDialogLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ClickToShowPopup(view, Integer.parseInt(thisRowID));
                    ((RelativeLayout)memeimage.getParent().getParent()).setPressed(true);
                }
            });



            return row;
        }

        /**
         * Sets the item height. Useful for when we know the column width so the height can be set
         * to match.
         *
         * @param height
         */
        public void setItemHeight(int height) {
            // An unchanged height returns early, so the layout params, fetcher size and rebind are
            // not redone.
            if (height == mItemHeight) {
                return;
            }
            mItemHeight = height;
            mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
            // Makes the fetcher size images for the column width, and notifyDataSetChanged rebinds
            // every visible cell.
            mImageFetcher.setImageSize(height);
            notifyDataSetChanged();
        }

        public void setNumColumns(int numColumns) {
            // Does not notify by itself; onGlobalLayout calls setItemHeight right after, and that
            // call triggers the rebind.
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds itemRows from the whole ITEMS table and returns true, or returns false without
     * touching the list when the table's row count equals the list size. Callers notify the
     * adapter only on true, except the refresh task, which always notifies.
     */
    private boolean CreateDataArray()
    {

        // Highest server ID first, so the most recently fetched items lead the grid.
        String query = "Select * from ITEMS Order By "+ FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)+" desc";

        SQLiteDatabase database = new EngShalaSQL(getContext()).getWritableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        // getCount runs the query to the end so the row count is known before any row is read.
        int rowCount  =  cursor.getCount();

        try
        {
            // On the first call itemRows is still null, so size() throws and the empty catch
            // lets the method fall through and build the list. Later calls return false when the
            // table's row count equals the list size. Edits that keep the count, such as a
            // favorite toggle, are therefore not picked up here.
            if(rowCount==itemRows.size())
            {
                cursor.close();
                database.close();
                return false;
            }
        }
        catch (Exception e){}

        // A new list replaces the old one; the adapter reads the field each time, so it sees the
        // new list.
        itemRows = new  ArrayList<String>();

        try {
            String temp ="";
            // An empty table leaves the list empty, and the method still returns true.
            if (cursor.moveToFirst()) {
                do
                {
                    temp = "";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_ID)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Devnagri)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_English)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_1)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_2)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_3)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_4)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_5)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite)))+"_SEP_";
                    temp+=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageID)));
                    itemRows.add(temp);
                    // Advances one row per pass, and isAfterLast ends the loop after the last row.
                    cursor.moveToNext();
                }
                while (!cursor.isAfterLast());


            }
        } catch (Exception e) {
        } finally {
            // If a column lookup throws partway, the list keeps the rows built so far and true is
            // still returned.
            cursor.close();
            database.close();
        }


        return true;
    }

    /**
     * Detail dialog for one ITEMS row whose ID arrives in the "Location" argument. It is a static
     * nested class so the framework can recreate it, and it lives on the activity's framework
     * fragment manager rather than the support one.
     */
    public static class MyDialogFragment extends DialogFragment
    {
        /**
         * The image view and link from onCreateView are kept so onResume can load the image again.
         */
        ImageView popupimageAgain;
        String url;

        @Override
        public void  onPause()
        {
            super.onPause();
            Log.e("Dialog","Paused");
        }

        @Override
        public void onResume()
        {
            super.onResume();
            // Clears and reloads the image each time the dialog comes back to the foreground. On
            // the first resume both fields are already set, so the image is requested twice.
            if(popupimageAgain!=null && url!=null )
            {
                Log.e("Dialog","NotNull CaLLED");
                popupimageAgain.setImageDrawable(null);
                MainActivity.mImageFetcher.loadImage(url,popupimageAgain);
            }

            Log.e("Dialog","Resume");
        }

        @Override
        public void onDestroy()
        {
            super.onDestroy();
            Log.e("Dialog", "Destroyed");

        }

        /**
         * Public no-argument constructor needed when the framework recreates the dialog.
         */
        public MyDialogFragment(){}

        /**
         * Duplicates the outer method because a static nested class has no outer instance to call.
         */
        public void CallSingleTagActivity(String s)
        {
            Intent i = new Intent(getActivity(), SingleTagActivity.class);
            i.putExtra("tagName",s);
            startActivity(i);
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // No frame, styled by Theme_Pop.
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Pop);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                try
                {


                        Log.e("TimeLineFragement", "MyDialogFragment oncreatView called..");

                        // The database is opened with the application context. It is closed in the
                        // inner finally block.
                        Context context = getActivity().getApplicationContext();
                        SQLiteDatabase database = new EngShalaSQL(context).getReadableDatabase();


                        // Inflate the layout for this fragment
                        View view = inflater.inflate(R.layout.idiom_pop_layout, container, false);

                        Bundle bundle = this.getArguments();
                        // Set by ClickToShowPopup. A missing argument bundle throws here, and the
                        // outer catch then returns a null view.
                        int rowId = bundle.getInt("Location");

                        String query = "Select * from ITEMS Where " + FetchColumnName.FetchTheName(context, R.string.Column_ID) + " = ?  Limit 1";


                        Cursor cursor = database.rawQuery(query,
                            new String[]{Integer.toString(rowId)});
                        try {
                            if (cursor.moveToFirst()) {
                                ImageView popupimage = (ImageView) view.findViewById(R.id.popupimage);

                                String imageId = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_ImageID)));
                                // Same http-to-https rewrite as the grid.
                                imageId = imageId.replace("http://", "https://");


                                // Saved for the reload in onResume.
                                popupimageAgain = popupimage;
                                url = imageId;
                                MainActivity.mImageFetcher.loadImage(imageId, popupimage);

                                final TextView tagpopup1 = (TextView) view.findViewById(R.id.tagpopup1);
                                String tag1 = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_1)));
                                // The same "null"-or-empty rule as the grid; a label that is shown
                                // keeps the visibility its layout gives it.
                                if (tag1 == null || tag1.isEmpty() || tag1.equals("null")) {
                                    tagpopup1.setVisibility(View.GONE);
                                } else {
                                    tagpopup1.setText(tag1);
                                }

                                // Each tag label opens SingleTagActivity with the label's text,
                                // through the dialog's own copy of CallSingleTagActivity.
                                tagpopup1.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallSingleTagActivity(tagpopup1.getText().toString());
                                    }
                                });


                                final TextView tagpopup2 = (TextView) view.findViewById(R.id.tagpopup2);
                                String tag2 = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_2)));
                                if (tag2 == null || tag2.isEmpty() || tag2.equals("null")) {
                                    tagpopup2.setVisibility(View.GONE);
                                } else {
                                    tagpopup2.setText(tag2);
                                }
                                tagpopup2.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallSingleTagActivity(tagpopup2.getText().toString());
                                    }
                                });

                                final TextView tagpopup3 = (TextView) view.findViewById(R.id.tagpopup3);
                                String tag3 = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_3)));
                                if (tag3 == null || tag3.isEmpty() || tag3.equals("null")) {
                                    tagpopup3.setVisibility(View.GONE);
                                } else {
                                    tagpopup3.setText(tag3);
                                }

                                tagpopup3.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallSingleTagActivity(tagpopup3.getText().toString());
                                    }
                                });


                                final TextView tagpopup4 = (TextView) view.findViewById(R.id.tagpopup4);
                                String tag4 = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_4)));
                                if (tag4 == null || tag4.isEmpty() || tag4.equals("null")) {
                                    tagpopup4.setVisibility(View.GONE);
                                } else {
                                    tagpopup4.setText(tag4);
                                }


                                tagpopup4.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallSingleTagActivity(tagpopup4.getText().toString());
                                    }
                                });

                                final TextView tagpopup5 = (TextView) view.findViewById(R.id.tagpopup5);
                                String tag5 = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Cat_5)));
                                if (tag5 == null || tag5.isEmpty() || tag5.equals("null")){
                                    tagpopup5.setVisibility(View.GONE);
                                } else {
                                    tagpopup5.setText(tag5);
                                }


                                tagpopup5.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        CallSingleTagActivity(tagpopup5.getText().toString());
                                    }
                                });



                                final TextView hindipopup = (TextView) view.findViewById(R.id.hindipopup);
                                final TextView englishpop = (TextView) view.findViewById(R.id.englishpop);

                                String textHindi = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Hindi_Devnagri)));
                                String textEnglish = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_English)));

                                hindipopup.setText(textHindi);
                                englishpop.setText(textEnglish);

                                RelativeLayout close = (RelativeLayout) view.findViewById(R.id.close);
                                // Dismisses only this dialog.
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MyDialogFragment.this.dismiss();
                                    }
                                });


                                // Hide the explanation sections when they have no text

                                TextView englishExplanation = (TextView) view.findViewById(R.id.englishExplanation);

                                // A null explanation column makes toString throw. The inner catch
                                // then skips the rest of the binding and returns the partly bound
                                // view.
                                String english_explanationTo_see = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_English_Explanation))).toString();
                                Log.e("TimeLineActivty", "englishExplanation text: " + english_explanationTo_see);
                                // Blank or whitespace-only text hides the whole enclosing section;
                                // the code expects that parent to be a RelativeLayout.
                                if (english_explanationTo_see.trim().isEmpty()){
                                    RelativeLayout englishExplanationLayout = (RelativeLayout) englishExplanation.getParent();
                                    englishExplanationLayout.setVisibility(View.GONE);
                                }

                                englishExplanation.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_English_Explanation))));
                                TextView hindiExplanation = (TextView) view.findViewById(R.id.hindiExplanation);
                                // The Hindi explanation follows the same rule as the English one.
                                String hindi_exp = cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Hindi_Explanation))).toString().trim();
                                if (hindi_exp.trim().isEmpty()){
                                    RelativeLayout hindiExplanationLayout = (RelativeLayout) hindiExplanation.getParent();
                                    hindiExplanationLayout.setVisibility(View.GONE);
                                }
                                hindiExplanation.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(context, R.string.Column_Hindi_Explanation))));

                                ImageView hindiCopyButton = (ImageView) view.findViewById(R.id.hindiCopy);


                                hindiCopyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The platform clipboard's plain-text setter; each button
                                        // copies the text currently shown in its view.
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(hindipopup.getText().toString());
                                        Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                ImageView engCopyButton = (ImageView) view.findViewById(R.id.engCopy);

                                engCopyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(englishpop.getText().toString());
                                        Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // Both returns hand back the same view. The later one is reached
                                // when no row matched the ID or binding threw partway.
                                return view;
                            }
                        } catch (Exception e2) {
                        } finally {
                            cursor.close();
                            database.close();
                        }

                        return view;


                }catch (Exception f){
                    Log.e("TimeLineFragment", "PopupException : "+ f.toString());

                    // Any failure before the inner block gives a null view, which leaves the
                    // dialog without content.
                    return null;
                }

        }
    }


    /**
     * Shows MyDialogFragment for one ITEMS row ID through the activity's framework fragment
     * manager, with a fade transition and the fixed tag "abc". The ID goes in the "Location"
     * argument, which is where the dialog reads it.
     */
    public void ClickToShowPopup(View view, int rowId)
    {
        Log.e("TimeLineFragment","ClickToShowPopUp() called");
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);


        Bundle bundle = new Bundle();
        bundle.putInt("Location", (rowId));

        MyDialogFragment dialog = new MyDialogFragment();
        dialog.setArguments(bundle);

        // show adds the dialog to the transaction and commits it.
        dialog.show(ft, "abc");

    }





    /**
     * Opens SingleTagActivity with the tag text under the "tagName" extra.
     */
    public void CallSingleTagActivity(String s)
    {
        Intent i = new Intent(getActivity(), SingleTagActivity.class);
        i.putExtra("tagName",s);
        startActivity(i);
    }


    /**
     * Pull-to-refresh download. doInBackground leaves its outcome in the stringResult field and
     * returns null, and onPostExecute reads that field. The outcome is handled in one of three
     * ways: "SyncComplete" means nothing new, a JSON array is inserted and shown, and anything
     * else fails the parse and shows an error toast.
     */
    private class GetDataTaskByRefresh extends AsyncTask<String, Integer, String> {

        String stringResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Timeline", "GetDataTaskByRefresh Start");
        }

        @Override
        protected String doInBackground(String... strings) {


            try {


                // Reads the highest stored server ID. An empty table sends 10000000 instead.
                SQLiteDatabase database = new EngShalaSQL(getContext()).getWritableDatabase();

                String queryLastServerID = "Select  "+ FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID)+
                    " from ITEMS Order By "+ FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID) +
                    " desc LIMIT 1";

                Cursor cursorlastServerId = database.rawQuery(queryLastServerID,null);

                String lastServerID = "";

                int defaultID = 10000000;

                try {
                    if(cursorlastServerId.moveToFirst()) { lastServerID = cursorlastServerId.getString(cursorlastServerId.getColumnIndex(FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID))); }
                    else { lastServerID = Integer.toString(defaultID); }
                } catch (Exception e ) {}
                finally {
                    cursorlastServerId.close();
                    database.close();
                }


                try {
                    // Normalizes the ID through an int parse. For example "00123" becomes "123",
                    // while null or a non-integer such as "12.0" falls back to the default.
                    lastServerID = Integer.toString(Integer.parseInt(lastServerID));
                } catch (Exception e) { lastServerID = Integer.toString(defaultID); }

            String SOAP_ACTION = "http://tempuri.org/GetJSONOfNewItems";
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "GetJSONOfNewItems";
            String URL = "https://service.example/ItemService/WebService.asmx";

            // Sent as the single string parameter lastServerID.
            PropertyInfo prop1 = new PropertyInfo();
            prop1.setName("lastServerID");

            prop1.setValue(lastServerID);

            prop1.setType(String.class);

            Log.e("Timeline","LastServerID "+ lastServerID);

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            Request.addProperty(prop1);

            // SOAP 1.1 with ksoap2's .NET serialization mode turned on.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            // The transport times out after 60000 ms, that is 60 seconds.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,60000);
            androidHttpTransport.debug = true;

            Object response;
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // getResponse gives the body's result, and its toString text becomes stringResult.
                response = envelope.getResponse();
                androidHttpTransport.debug=true;
            } catch (Exception e) {
                // A transport failure becomes a string starting with "Error". That string fails
                // the JSON parse in onPostExecute, where the catch tells the user and the
                // spinner is stopped.
                response = "Error : " + e.toString();
                Log.e("TimeLine Error1", e.toString());
            }
                stringResult = response.toString();
            } catch (Exception e) {
                // A failure in the database part also becomes an "Error" string, which the JSON
                // parse in onPostExecute rejects.
                stringResult = "Error"+e.toString();
                Log.e("TimeLine Error2",stringResult);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Log.e("TimeLine Step4", "Refresh Yes");

            Log.e("TimeLine Result ", stringResult);
            try {


                // Only this exact reply is treated as "up to date".
                if (stringResult.equals("SyncComplete")) {
                    Toast.makeText(getActivity(), "Your time line is upto date.", Toast.LENGTH_SHORT).show();
                } else {
                    // Inserts the new rows, then rebuilds itemRows and notifies the adapter
                    // whether or not CreateDataArray reported a change.
                    JSONArray jsonArray = new JSONArray(stringResult);
                    InsertDatabaseValuesfromJSON(jsonArray);

                    CreateDataArray();
                    mImageFetcher.setExitTasksEarly(false);
                    mAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                // Uses the refresh layout's context for the toast.
                Toast.makeText(swipeRefreshLayout.getContext(), "Unable to contact server, please try again later.", Toast.LENGTH_SHORT).show();
            } finally {
                // Stops the spinner on every path, success or failure.
                swipeRefreshLayout.setRefreshing(false);
            }
        }


        /**
         * Inserts one ITEMS row per JSON object, with the JSON keys named exactly like the table
         * columns. Each object has its own try, so a bad object is skipped and the rest still go
         * in.
         */
        public void InsertDatabaseValuesfromJSON(JSONArray jsonArray){

            SQLiteDatabase db = new EngShalaSQL(getContext()).getWritableDatabase();


            for(int i = 0 ; i < jsonArray.length(); i++){

                try{

                    JSONObject object = jsonArray.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Devnagri), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Devnagri)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Roman), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Roman)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_English), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_English)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_English_Explanation), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_English_Explanation)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation_Roman), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation_Roman)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_1), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_1)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_2), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_2)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_3), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_3)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_4), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_4)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_5), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_5)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageID), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageID)));
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageType), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageType)));
                    // The favorite flag is never taken from the server; new rows always start as
                    // "No".
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_IsFavorite), "No");
                    cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID), object.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_ServerID)));


                    db.insert("ITEMS", null, cv);


                }catch(Exception e){
                }
            }
            // Closed after all objects have been tried.
            db.close();
        }
    }


    /**
     * The host activity must be a MainActivity, since the cast below fails otherwise.
     */
    public void SetFavoriteText()
    {
        ((MainActivity)getActivity()).changeNavigationDrawerItemText();
    }


    /**
     * Builds the fixed account and tries to add it with no password or user data.
     * addAccountExplicitly returns false when the account already exists, and the same Account
     * value is returned either way, so callers always get the account to sync with.
     */
    public static Account CreateSyncAccount(Context context) {
        // Create the account type and default account
        Account newAccount = new Account(
            ACCOUNT, ACCOUNT_TYPE);
        AccountManager am =
            (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        if (am.addAccountExplicitly(newAccount, null, null)) {
            Log.e("ImageGridFragment","SyncAccount Creats");
        } else {
            Log.e("ImageGridFragment","SyncAccount Alredy Exists");
        }
        return newAccount;
    }
}
