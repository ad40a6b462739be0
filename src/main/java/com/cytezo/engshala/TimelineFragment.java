/*
 * Shows a paged list of phrase items read from the local SQLite table ITEMS, newest server ID
 * first, adding ten rows each time the scroll view reports that it reached its end. On creation it
 * clears the launcher badge, registers a sync account and a periodic sync whose interval depends
 * on a SYNCCHECK flag, and then draws the first page. Pull to refresh runs an AsyncTask that asks
 * a SOAP web service for items above the highest stored server ID, inserts them, empties the list
 * and redraws it from the top. The field lastIDCurrent is the paging bound that every page query,
 * and the refresh, reads and resets. Tapping a row's image or panel opens a dialog fragment that
 * loads the full item by its row ID.
 */
package com.cytezo.engshala;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TimelineFragment extends Fragment implements ScrollViewListener{

    /**
     * lastIDCurrent is the paging bound: the next page reads only rows whose server ID is below
     * it. It starts at 10000000 so the first page takes the highest IDs, each page leaves it at
     * the smallest ID it showed, and a refresh sets it back.
     */
    int lastIDCurrent=10000000,lastIDUpar=0;
    String TypeOfFragment;
    ImageView loader;
    /**
     * Holds only the spinner appended after the most recent page, because every page creates a new
     * one; older spinners stay in the list as hidden children.
     */
    ProgressBar loadingProgress;
    /**
     * The root view, parent and inflater are kept so that later pages, loaded from scroll
     * callbacks and the refresh task, can inflate rows into the same list.
     */
    View rootView;
    ViewGroup container;
    LayoutInflater inflater;
    Bundle saveInstanceState;
    /**
     * Default period of the automatic sync in seconds; onCreateView raises it to 7200 once
     * SYNCCHECK reports a finished sync.
     */
    Integer sync_interval_in_seconds=10;
    /**
     * Account name, content authority and account type; CreateSyncAccount and the ContentResolver
     * sync calls use them together, so all three must stay in step.
     */
    public static final String ACCOUNT = "engshala";
    public static final String AUTHORITY = "com.cytezo.engshala";
    public static final String ACCOUNT_TYPE = "engshala.com";
    Account mAccount;
    boolean scrollInProcess=false;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored first because ShowTimeLineListings, called from this method and later from
        // callbacks, inflates rows with these.
        this.inflater=inflater;
        this.container=container;
        this.saveInstanceState=savedInstanceState;

        // Opening the timeline zeroes the stored badge count and removes the launcher badge; any
        // exception here is only logged so that the view is still built.
        try{
            Context context=getContext();
            SharedPreferences sharedPreferences=context.getSharedPreferences("BadgeShared",Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor=sharedPreferences.edit();
            sharedPreferencesEditor.putInt("BadgeCount",0);
            sharedPreferencesEditor.commit();
            ShortcutBadger.removeCount(context.getApplicationContext());
            Log.e("TimeLineFragment","Badge removed");
        }
        catch (Exception e){
            Log.e("TimeLineFragment",e.toString());
        }

        // getArguments returns null for a fragment created without arguments, and the next line
        // would then throw.
        Bundle args=getArguments();
        TypeOfFragment=args.getString("TypeOfFragment");
        rootView=inflater.inflate(R.layout.fragment_timeline, container, false);
        ObservableScrollView scrollView = (ObservableScrollView) rootView.findViewById(R.id.toptoscroll);
        // Registering this fragment as the listener is what makes onScrollEnded load further
        // pages.
        scrollView.setScrollViewListener(this);

        Log.e("TimeLineFragment","TimelineFragment Starts");
        Log.e("lastIDCurrent","SyncRequested");

        // Only the first SYNCCHECK row is read. Any value other than "FALSE" sets the sync period
        // to 7200 seconds (two hours); "FALSE", an empty table, or a null value (its equals call
        // throws into the empty catch) keep the 10 second default.
        SQLiteDatabase db=new EngShalaSQL(getContext()).getWritableDatabase();
        Cursor cursor=db.rawQuery("Select ISSYNCCOMPLETED from SYNCCHECK ",null);
        try{
            if(cursor.moveToFirst()){
                String check=cursor.getString(0);
                if(!check.equals("FALSE")){
                    sync_interval_in_seconds=7200;
                }
            }
        }
        catch (Exception e){

        }
        finally {
            cursor.close();
            db.close();
        }

        // Returns the same account name and type whether or not the account already existed, so
        // the sync calls below always address one account.
        mAccount = CreateSyncAccount(getContext());

/*
* Turn on periodic syncing
*/
        try{
            // Marks the account syncable for the authority, turns on automatic sync and schedules
            // the periodic sync with no extras; a failure in any of these is logged and the
            // timeline is still shown.
            ContentResolver.setIsSyncable(mAccount, AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(mAccount, AUTHORITY, true);
            ContentResolver.addPeriodicSync(
                    mAccount,
                    AUTHORITY,
                    Bundle.EMPTY,
                    sync_interval_in_seconds
            );
            Log.e("TimeLineFragment","PrediodicSync Added");
        }
        catch (Exception e)
        {
            Log.e("TimeLineFragment","Periodic Sync Error :"+e.toString());
        }



        // lastIDCurrent is still 10000000 here, so this first page holds the ten rows with the
        // highest server IDs.
        ShowTimeLineListings(10);

        try{
            // Hides the spinner that the first page just appended; with an empty table no spinner
            // exists, and the exception on the null field is swallowed.
            loadingProgress.setVisibility(View.GONE);
        }
        catch (Exception e){

        }


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.timeline_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.myPrimaryColor, R.color.gray, R.color.myPrimaryDarkColor);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetch new items from the server when a network is available
                swipeRefreshLayout.setRefreshing(true);
                // No active network means offline: the user is told and the refresh indicator is
                // stopped at once, because no task will run to clear it.
                ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()){
                    // The task clears the refresh indicator itself in every outcome of
                    // onPostExecute.
                    GetDataTaskByRefresh getDataTask=new GetDataTaskByRefresh();
                    getDataTask.execute();
                }

                else{
                    Toast.makeText(getContext(),"No Internet Connection Found !",Toast.LENGTH_LONG).show();
                    Log.e("TimeLineFragment","CheckConnection - no connection found");
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });

        return rootView;
    }


    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        try{
            // Hides the previous page's spinner before the next page is appended. Example: after a
            // first page showing server IDs 120 down to 111, lastIDCurrent is 111, so this call
            // adds IDs 110 down to 101. When no rows remain, nothing is added and no new spinner
            // appears.
            loadingProgress.setVisibility(View.GONE);
        }
        catch (Exception e){

        }

        ShowTimeLineListings(10);
    }

    @Override
    public void onScrollEndedTop(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

    }

    /**
     * Lets the host activity update its drawer item after a favourite changes; a host that is not
     * MainActivity would fail the cast.
     */
    public void SetFavoriteText(){
        ((MainActivity)getActivity()).changeNavigationDrawerItemText();
    }

    /**
     * Static so it needs no fragment instance. addAccountExplicitly returns false when the account
     * already exists or cannot be added, and only the log message differs; the same Account object
     * is returned either way.
     */
    public static Account CreateSyncAccount(Context SyncContext){
/*
* Create Sync Account
* */
        Account newAccount = new Account(
                ACCOUNT,
                ACCOUNT_TYPE
        );

        AccountManager accountManager = (AccountManager) SyncContext.getSystemService(Context.ACCOUNT_SERVICE
        );
        /*
        * Add the account and account type, no password or user data
        */
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.e("Sync Account","SyncAccount Creats");
        } else {
            Log.e("Sync Account","SyncAccount Alredy Exists");
        }
        return newAccount;
    }


    public void ShowTimeLineListings(int limit){
        // Before a new page is added, every existing row from the earlier pages loses its image
        // drawable, so only the newest page keeps images set below; the null check passes over the
        // spinner children.
        final LinearLayout TimeLinelinearLayout2 = (LinearLayout) rootView.findViewById(R.id.showMyListings);
        int childcount=TimeLinelinearLayout2.getChildCount();
        Log.e("ChildCount Pehle", Integer.toString(childcount));
        for(int cc=0;cc<childcount;cc++){
            View Timelineview = TimeLinelinearLayout2.getChildAt(cc);
            ImageView memeimage = (ImageView) Timelineview.findViewById(R.id.memeimage);
            // The spinner added after each page holds no image.
            if (memeimage != null) memeimage.setImageDrawable(null);
        }

        final SQLiteDatabase db = new EngShalaSQL(getContext()).getReadableDatabase();
        // Strict "below" on the server ID means the last row already shown is never repeated.
        // Column names come from string resources through FetchColumnName, the limit is
        // concatenated into the SQL, and the bound is passed as a query argument.
        final Cursor cursor = db.rawQuery("Select * from ITEMS Where "+FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID) + " < ?  Order By "+ FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID) +" desc  Limit "+Integer.toString(limit), new String[]{Integer.toString(lastIDCurrent)});
        // Requires an AppCompatActivity host with a support action bar; each page resets the bar
        // to the logo without a title.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setIcon(R.drawable.ic_logo);


        try{
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()) {
                    // The local row ID is captured per row for the click handlers. lastIDCurrent
                    // is overwritten for each row, so after the loop it holds the smallest server
                    // ID of this page, which is the bound for the next call.
                    final int thisRowID=cursor.getInt(cursor.getColumnIndex( FetchColumnName.FetchTheName(getContext(),R.string.Column_ID)));
                    lastIDCurrent = cursor.getInt(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)));

                    // Inflated with the container only for layout parameters and not attached,
                    // then added straight to the list so that rows keep query order.
                    final View myLayout = inflater.inflate(R.layout.my_item_layout, container, false);
                    TimeLinelinearLayout2.addView(myLayout);

                    //Display Highlights
                    TextView hindiright1=(TextView)(myLayout.findViewById(R.id.hinditext));
                    hindiright1.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Devnagri))));

                    TextView  englishright1= (TextView)(myLayout.findViewById(R.id.englishtext));
                    englishright1.setText(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_English))));

                    //Display Daily Usage Tags
                    String daily_1_text=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_1)));
                    final TextView daily1=(TextView)(myLayout.findViewById(R.id.daily1));
                    // A tag slot is hidden when its value is null, empty or the literal text
                    // "null"; the same rule holds for all five slots. The click listener reads the
                    // text at click time and opens the tag screen, and a hidden slot cannot be
                    // tapped.
                    if(daily_1_text==null || daily_1_text.isEmpty() || daily_1_text.equals("null")){
                        daily1.setVisibility(TextView.GONE);
                    }
                    else{
                        daily1.setText(daily_1_text);
                    }
                    daily1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallSingleTagActivity(daily1.getText().toString());
                        }
                    });

                    String daily_2_text=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_2)));
                    final TextView daily2=(TextView)(myLayout.findViewById(R.id.daily2));
                    if(daily_2_text==null || daily_2_text.isEmpty() || daily_2_text.equals("null")){
                        daily2.setVisibility(TextView.GONE);
                    }
                    else{
                        daily2.setText(daily_2_text);
                    }
                    daily2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallSingleTagActivity(daily2.getText().toString());
                        }
                    });

                    String daily_3_text=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_3)));
                    final TextView daily3=(TextView)(myLayout.findViewById(R.id.daily3));
                    if(daily_3_text==null || daily_3_text.isEmpty() || daily_3_text.equals("null")){
                        daily3.setVisibility(TextView.GONE);
                    }
                    else{
                        daily3.setText(daily_3_text);
                    }
                    daily3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallSingleTagActivity(daily3.getText().toString());
                        }
                    });

                    String daily_4_text=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_4)));
                    final TextView daily4=(TextView)(myLayout.findViewById(R.id.daily4));
                    if(daily_4_text==null || daily_4_text.isEmpty() || daily_4_text.equals("null")){
                        daily4.setVisibility(TextView.GONE);
                    }
                    else{
                        daily4.setText(daily_4_text);
                    }
                    daily4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallSingleTagActivity(daily4.getText().toString());
                        }
                    });

                    String daily_5_text=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_5)));
                    final TextView daily5=(TextView)(myLayout.findViewById(R.id.daily5));
                    if(daily_5_text==null || daily_5_text.isEmpty() || daily_5_text.equals("null")){
                        daily5.setVisibility(TextView.GONE);
                    }
                    else{
                        daily5.setText(daily_5_text);
                    }
                    daily5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallSingleTagActivity(daily5.getText().toString());
                        }
                    });


                    //Favourite Checker
                    ImageView whichstar=(ImageView)myLayout.findViewById(R.id.favstar);
                    // Any value other than "No" shows the filled star. A null value throws and
                    // ends the whole page in the catch below: the rows already added stay, but no
                    // spinner is appended.
                    String isFavourite=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_IsFavorite)));
                    if(isFavourite.equals("No")){
                        whichstar.setImageResource(R.drawable.staroff);
                    }
                    else{
                        whichstar.setImageResource(R.drawable.staron);
                    }

                    final ImageView favstar=(ImageView)myLayout.findViewById(R.id.favstar);
                    // Re-reads the flag from the database by row ID on each tap instead of using
                    // the page cursor, which is closed by then; it flips "No" to "Yes" and any
                    // other value to "No", swaps the icon, writes the new value and refreshes the
                    // drawer text. It opens its own connection, which the finally closes.
                    favstar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SQLiteDatabase db = new EngShalaSQL(getContext()).getWritableDatabase();
                            final Cursor c=db.rawQuery("Select * from ITEMS Where "+FetchColumnName.FetchTheName(getContext(),R.string.Column_ID) + " = ?  Limit 1", new String[]{Integer.toString(thisRowID)});
                            try {
                                if(c.moveToFirst()){
                                    String newValue;
                                    if(c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_IsFavorite))).equals("No")){
                                        newValue="Yes";
                                        favstar.setImageResource(R.drawable.staron);
                                    }
                                    else{
                                        newValue="No";
                                        favstar.setImageResource(R.drawable.staroff);

                                    }
                                    ContentValues cv=new ContentValues();
                                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_IsFavorite),newValue);
                                    db.update("ITEMS", cv, FetchColumnName.FetchTheName(getContext(),R.string.Column_ID)+" = ?", new String[]{Integer.toString(thisRowID)});
                                    SetFavoriteText();
                                }
                            }
                            catch(Exception e){

                            }
                            finally {
                                c.close();
                                db.close();
                            }

                        }
                    });

                    final ImageView memeimage=(ImageView)myLayout.findViewById(R.id.memeimage);
                    // Upper-cased so that "none", "None" and "NONE" all show the watermark; other
                    // values keep the layout's default image. A null ImageID throws here and stops
                    // the page.
                    final String idiomimagefilename=cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageID))).toUpperCase();
                    if(idiomimagefilename.equals("NONE"))
                        memeimage.setImageResource(R.drawable.sc_watermark);
                    // The image and the panel below both open the same popup for this row ID; the
                    // image's grandparent, expected to be a RelativeLayout, is set pressed for
                    // visual feedback.
                    memeimage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickToShowPopup(v,thisRowID);
                            RelativeLayout root=(RelativeLayout) memeimage.getParent().getParent();
                            root.setPressed(true);

                        }
                    });

                    LinearLayout popDialog=(LinearLayout)myLayout.findViewById(R.id.popShowDialog);
                    popDialog.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickToShowPopup(v,thisRowID);
                            RelativeLayout root=(RelativeLayout) memeimage.getParent().getParent();
                            root.setPressed(true);
                        }
                    });

                    // Advancing inside a loop that tests isAfterLast visits each row once; the
                    // loop runs only after moveToFirst succeeded.
                    cursor.moveToNext();
                }

                // Spinner at the end of the list, shown while more items load
                loadingProgress=new ProgressBar(getContext());
                // The spinner is added only when the page had at least one row. Gravity and
                // margins are set on the same params object after setLayoutParams and still take
                // effect, because the view keeps that object.
                LinearLayout.LayoutParams layoutParams2=new LinearLayout.LayoutParams(50,50);
                loadingProgress.setLayoutParams(layoutParams2);
                layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
                loadingProgress.getIndeterminateDrawable().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_IN);
                layoutParams2.setMargins(10,18,10,18);
                TimeLinelinearLayout2.addView(loadingProgress);

            }
            Log.e("ChildCount Baad Mein",Integer.toString(TimeLinelinearLayout2.getChildCount()));
        }
        catch(Exception e){

        }
        finally {
            // The finally runs on success and after a swallowed exception alike, so the cursor and
            // database are always closed and scrollInProcess is reset.
            cursor.close();
            db.close();
            scrollInProcess=false;
        }

    }



    public void ClickToShowPopup(final View v,final int itemID){
        Log.e("TimeLineFragment","ClickToShowPopUp() called");
        // Uses the framework FragmentManager because MyDialogFragment extends
        // android.app.DialogFragment, while this fragment is a support fragment.
        final FragmentTransaction t = getActivity().getFragmentManager().beginTransaction();
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Bundle args=new Bundle();
        // The row ID travels under the key "Location", which MyDialogFragment reads back to load
        // the item.
        args.putInt("Location",itemID);
        MyDialogFragment newFragment = new MyDialogFragment();
        newFragment.setArguments(args);
        newFragment.show(t, "abc");
    }

    public void CallSingleTagActivity(String text){
        // Opens the tag screen with the tapped tag text as the "tagName" extra.
        Intent intent=new Intent(getActivity(),SingleTagActivity.class);
        intent.putExtra("tagName",text);
        startActivity(intent);
    }

    /**
     * Static so the system can recreate the dialog without an outer fragment instance; everything
     * it shows is reloaded from the database using the row ID in its arguments.
     */
    public static class MyDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The style has to be set in onCreate, before the dialog is built, to take effect.
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Pop);
        }

        /**
         * Duplicates the outer method because a static nested class cannot call the outer
         * fragment's instance methods.
         */
        public void CallSingleTagActivity(String text){
            Intent intent=new Intent(getActivity(),SingleTagActivity.class);
            intent.putExtra("tagName",text);
            startActivity(intent);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            try{
                Log.e("TimeLineFragement","MyDialogFragment oncreatView called..");
                // The application context opens the database, so the connection does not depend on
                // this activity.
                Context activityContext=getActivity().getApplicationContext();
                final SQLiteDatabase myDatabase=new EngShalaSQL(activityContext).getReadableDatabase();
                final View myLayout=inflater.inflate(R.layout.idiom_pop_layout,container, false);
                Bundle bundle = getArguments();
                // getInt returns 0 when the key is missing; unless a row has ID 0, the query then
                // finds nothing and the layout is returned unfilled.
                final int itemID = bundle.getInt("Location");
                final Cursor c=myDatabase.rawQuery("Select * from ITEMS Where "+FetchColumnName.FetchTheName(activityContext,R.string.Column_ID) + " = ?  Limit 1", new String[]{Integer.toString(itemID)});
                try{
                    if(c.moveToFirst()){
                        //Image Settings
                        final String idiomimagefilename=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_ImageID)));
                        ImageView whichImageView=(ImageView)myLayout.findViewById(R.id.popupimage);
                        // Only the exact text "None" switches to the app icon; any other value
                        // keeps the layout's default image.
                        if(idiomimagefilename.equals("None")){
                            whichImageView.setImageResource(R.drawable.engshala_icon);
                        }

                        //Display Hash Tags
                        final TextView tag1=(TextView)(myLayout.findViewById(R.id.tagpopup1));
                        String tag1String=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Cat_1)));
                        // Tags follow the list's rule: null, empty or literal "null" hides the
                        // slot, and a tap opens the tag screen with the shown text.
                        if(tag1String==null || tag1String.isEmpty() || tag1String.equals("null")){
                            tag1.setVisibility(View.GONE);
                        }
                        else{
                            tag1.setText(tag1String);
                        }
                        tag1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallSingleTagActivity(tag1.getText().toString());
                            }
                        });

                        final TextView tag2=(TextView)(myLayout.findViewById(R.id.tagpopup2));
                        String tag2String=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Cat_2)));
                        if(tag2String==null || tag2String.isEmpty() || tag2String.equals("null")){
                            tag2.setVisibility(View.GONE);
                        }
                        else{
                            tag2.setText(tag2String);
                        }
                        tag2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallSingleTagActivity(tag2.getText().toString());
                            }
                        });



                        final TextView tag3=(TextView)(myLayout.findViewById(R.id.tagpopup3));
                        String tag3String=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Cat_3)));
                        if(tag3String==null || tag3String.isEmpty() || tag3String.equals("null")){
                            tag3.setVisibility(View.GONE);
                        }
                        else{
                            tag3.setText(tag3String);
                        }
                        tag3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallSingleTagActivity(tag3.getText().toString());
                            }
                        });

                        final TextView tag4=(TextView)(myLayout.findViewById(R.id.tagpopup4));
                        String tag4String=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Cat_4)));
                        if(tag4String==null || tag4String.isEmpty() || tag4String.equals("null")){
                            tag4.setVisibility(View.GONE);
                        }
                        else{
                            tag4.setText(tag4String);
                        }
                        tag4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallSingleTagActivity(tag4.getText().toString());
                            }
                        });

                        final TextView tag5=(TextView)(myLayout.findViewById(R.id.tagpopup5));
                        String tag5String=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Cat_5)));
                        if(tag5String==null || tag5String.isEmpty() || tag5String.equals("null")){
                            tag5.setVisibility(View.GONE);
                        }
                        else{
                            tag5.setText(tag5String);
                        }
                        tag5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CallSingleTagActivity(tag5.getText().toString());
                            }
                        });

                        //Display Hindi Text
                        final TextView hindipopup=(TextView)(myLayout.findViewById(R.id.hindipopup));
                        hindipopup.setText(c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Hindi_Devnagri))));


                        //Display English Text
                        final TextView englishpop=(TextView)(myLayout.findViewById(R.id.englishpop));
                        englishpop.setText(c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_English))));




                        RelativeLayout close=(RelativeLayout)  (myLayout.findViewById(R.id.close));
                        // The close area dismisses the dialog without saving anything.
                        close.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });

                        //Explanation - English
                        final TextView englishExplanation=(TextView)(myLayout.findViewById(R.id.englishExplanation));
                        // A blank explanation, whitespace included, hides the whole parent header
                        // rather than only the text view. A null value throws on toString and
                        // skips everything after it, including the copy buttons, but the layout is
                        // still returned.
                        String englishExplanationString=c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_English_Explanation))).toString();
                        Log.e("TimeLineActivty","englishExplanation text: "+englishExplanationString);
                        if(englishExplanationString.trim().isEmpty()){
                            RelativeLayout englishExplanationHeader=(RelativeLayout)englishExplanation.getParent();
                            englishExplanationHeader.setVisibility(View.GONE);
                        }

                        englishExplanation.setText(c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_English_Explanation))));

                        //Explanation - Hindi
                        final TextView hindiExplanation=(TextView)(myLayout.findViewById(R.id.hindiExplanation));
                        // Same rule for the Hindi explanation: blank after trimming hides its
                        // parent header.
                        if(c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Hindi_Explanation))).toString().trim().isEmpty()){
                            RelativeLayout hindiExplanationHeader=(RelativeLayout)hindiExplanation.getParent();
                            hindiExplanationHeader.setVisibility(View.GONE);
                        }
                        hindiExplanation.setText(c.getString(c.getColumnIndex(FetchColumnName.FetchTheName(activityContext,R.string.Column_Hindi_Explanation))));

                        ImageView hindiCopy=(ImageView)(myLayout.findViewById(R.id.hindiCopy));
                        // Each copy button puts the text currently shown in its view on the
                        // clipboard and confirms with a short toast.
                        hindiCopy.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(hindipopup.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            }
                        });

                        ImageView engCopy=(ImageView)(myLayout.findViewById(R.id.engCopy));
                        engCopy.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(englishpop.getText().toString());
                                Toast.makeText(getActivity().getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
                catch(Exception e){

                }
                finally
                {
                    // Closed in the finally so that a failed read still releases the cursor and
                    // database before the layout is returned.
                    c.close();
                    myDatabase.close();
                }
                return myLayout;
            }
            catch (Exception e){
                // Any failure outside the inner try, such as a missing activity or layout, is
                // logged and the method returns null, so the dialog gets no content view.
                Log.e("TimeLineFragment","PopupException : "+e.toString());
            }
            return null;
        }
    }

    /**
     * Non-static inner class so that onPostExecute can reach the fragment's fields. The server's
     * answer is passed through the response field, not the return value, which is always null.
     */
    private class GetDataTaskByRefresh extends AsyncTask<String,Integer,String>
    {
        String response;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.e("Timeline","GetDataTaskByRefresh Start");
        }
        @Override
        protected String doInBackground(String... params)
        {

            try
            {
                SQLiteDatabase db=new EngShalaSQL(getContext()).getWritableDatabase();
                // Stays 10000000 when the table is empty or the stored ID does not parse, and that
                // value is then sent to the server.
                int syncTill=10000000;
                // Sorted descending with LIMIT 1, so the loop runs at most once and keeps the
                // highest server ID. Example: IDs 118, 119 and 120 are stored, so "120" is sent as
                // lastServerID.
                Cursor cur = db.rawQuery("Select  "+ FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)+" from ITEMS Order By "+FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)+" desc LIMIT 1" , null);
                try{
                    if (cur.moveToFirst()){
                        do {
                            String slno = cur.getString(cur.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)));
                            syncTill=Integer.parseInt(slno);
                        } while (cur.moveToNext());
                    }
                }
                catch(Exception e){
                }
                finally
                {
                    cur.close();
                    db.close();
                }

                String NAMESPACE = "http://tempuri.org/";
                String METHOD_NAME = "GetJSONOfNewItems";
                String URL = "https://api.example/LearnService/WebService.asmx";
                String SOAP_ACTION="http://tempuri.org/GetJSONOfNewItems";
                // The ID is sent as one string property named lastServerID in a SOAP 1.1 request,
                // encoded for a .NET service, with a 60000 ms timeout.
                String passedValue = Integer.toString(syncTill);
                PropertyInfo latestServerID = new PropertyInfo();
                latestServerID.setName("lastServerID");
                latestServerID.setValue(passedValue);
                latestServerID.setType(String.class);
                Log.e("Timeline","LastServerID "+passedValue);
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty(latestServerID);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 60000);
                androidHttpTransport.debug = true;

                Object result;
                try
                {
                    // The response text is expected to be either "SyncComplete" or the text of a
                    // JSON array of new items.
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    result = envelope.getResponse();
                    androidHttpTransport.debug = true;
                }
                catch(Exception ex)
                {
                    // A failed call leaves an "Error : ..." string in response. That is neither
                    // "SyncComplete" nor a JSON array, so onPostExecute ends in its catch, which
                    // stops the spinner and tells the user.
                    result="Error : "+ex.toString();
                    Log.e("TimeLine Error1",ex.toString());
                }
                // assign output to string variable
                response= result.toString();
            }
            catch(Exception e){
                // Failures before or around the call, such as the database, land here; the text is
                // neither "SyncComplete" nor JSON, so it takes the same error path.
                response="Error"+e.toString();
                Log.e("TimeLine Error2",response);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Log.e("TimeLine Step4","Refresh Yes");
            Log.e("TimeLine Result ",response);
            try{
                    /* Refresh User Interface -- Starts*/
                if(response.equals("SyncComplete")){
                    Toast.makeText(getActivity(),"Your time line is upto date.",Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
                else{
                    JSONArray jsonArray=new JSONArray(response);
                    // Rows are inserted before the list is cleared, so the redraw below already
                    // sees the new items.
                    InsertDatabaseValuesfromJSON(jsonArray);

                    LinearLayout TimeLinelinearLayout = (LinearLayout) rootView.findViewById(R.id.showMyListings);
                    TimeLinelinearLayout.removeAllViews();
                    swipeRefreshLayout.setRefreshing(false);
                    // Resetting the bound is what makes the redraw start from the highest server
                    // ID; without it the new page would continue below the last page shown.
                    lastIDCurrent=10000000;
                    ShowTimeLineListings(10);

                    // Hides the spinner of the fresh first page; if that page added none, the
                    // exception is caught below and shows the server error toast.
                    loadingProgress.setVisibility(View.GONE);
                }

            }
            catch(Exception e){
             //Error occured while Retriving the Update.
                swipeRefreshLayout.setRefreshing(false);
                // Every failure, from a bad response to a UI error after the insert, ends with the
                // indicator stopped and this toast.
                Toast.makeText(swipeRefreshLayout.getContext(), "Unable to contact server, please try again later.", Toast.LENGTH_SHORT).show();
            }


        }

        /**
         * Each array element becomes one ITEMS row whose JSON keys share the column names from
         * FetchColumnName. IsFavorite is always set to "No", whatever the server sends. An element
         * with a missing key throws for that element only, so the rest are still inserted.
         * SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing.
         */
        public void InsertDatabaseValuesfromJSON(JSONArray jsonarray){
            //Create an instance of the Database to write onto.
            SQLiteDatabase db=new EngShalaSQL(getContext()).getWritableDatabase();
            for (int i=0; i < jsonarray.length(); i++) {
                try {
                    JSONObject jo = jsonarray.getJSONObject(i);

                    ContentValues cv = new ContentValues();
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Devnagri ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Devnagri)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Roman),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Roman)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_English ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_English)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_English_Explanation ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_English_Explanation)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation_Roman ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation_Roman)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_1 ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_1)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_2 ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_2)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_3 ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_3)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_4 ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_4)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_5 ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_5)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageID),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageID)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageType ),jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageType)));
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_IsFavorite), "No");
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID), jo.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)));

                    db.insert("ITEMS", null, cv);
                }
                catch (Exception e){
                    // Skip items that cannot be read
                }
            }
            // One connection serves the whole batch and is closed after the loop.
            db.close();
        }
    }

}
