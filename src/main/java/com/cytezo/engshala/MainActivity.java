/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a fragment container whose
 * content changes through drawer picks and options-menu items. On creation it sets up a shared
 * static image fetcher, reads SQLite to decide whether a data sync must run and whether the user
 * is registered, and puts a favorites count on drawer item 1. The registration flag `checkMenu`
 * decides whether the register menu item is hidden and whether "Ask" opens the ask screen or the
 * registration screen. `checkNavigationDrawer` records which drawer page is showing, so tapping
 * that same item again does nothing. Back goes to the timeline first, and exits only on a second
 * press within two seconds.
 */
package com.cytezo.engshala;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cytezo.engshala.util.ImageCache;
import com.cytezo.engshala.util.ImageFetcher;

public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    private Toolbar mToolbar;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Drawer position whose page is showing now, or -1 for none. Options-menu pages set it back to
     * -1, so the next drawer pick always loads its page, even for the position picked before.
     */
    private int checkNavigationDrawer = -1;
    /**
     * Static, so other classes can read it without a reference to this activity. It is set for
     * every drawer position that loads a fragment, but not for positions 3 and 4, which open
     * activities.
     */
    public static int selectLastPosition;
    public static final String AUTHORITY = "com.cytezo.engshala";
    public static final  String ACCOUNT = "engshala";
    public static final  String ACCOUNT_TYPE = "engshala.com";

    public Menu mMenu;
    /**
     * Stays false when the REGISTRATION table has no row or its DEVICEID is empty.
     */
    public Boolean checkMenu = false;     // check the user is reg or not // true for reg

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("MainActivity" , "OnDestoryCalled");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("MainActivity" , "MainActivity Start");
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_logo);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable menuIcon = getResources().getDrawable(R.drawable.ic_overflow);
        mToolbar.setOverflowIcon(menuIcon);

        // Navigation Drawer Menu

        mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer,(DrawerLayout) findViewById(R.id.drawer),mToolbar);

        // Setting Image Loader Start
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        //Image resolution for GridView
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // Stored in a static field, so other activities that read it share this fetcher and its
        // 25% memory cache in the "thumbs" directory.
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.sc_watermark);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        // Setting Image Loader End

        // SQL Check
        SQLiteDatabase my_database = new EngShalaSQL(getApplicationContext()).getWritableDatabase();
        FetchDatabase my_Fetch_Database = new FetchDatabase();
        // Only the first row of SYNCCHECK is read.
        Cursor my_cursor = my_database.rawQuery("Select ISSYNCCOMPLETED from SYNCCHECK ", null);
        if (my_cursor.moveToFirst()) {
            String splash_CheckFalse = my_cursor.getString(0);
            Log.e("MainActivity", "Splash_CheckSync : " + splash_CheckFalse);
            // Only the exact text "FALSE" starts a fetch. Any other value, or no row at all, skips
            // it.
            if(splash_CheckFalse.equals("FALSE")){
                Log.e("MainActivity" , "SyncCheck Equals False");
                my_Fetch_Database.FetchAndInsertDatabase(getApplicationContext(), false);
            }
        }
        my_cursor.close();

        // The favorites count is wrapped here so that a failure in that query or in the drawer
        // item only logs and does not stop onCreate. The same call in onResume has no such guard.
        try{
            changeNavigationDrawerItemText();
        }catch (Exception e){
            Log.e("MainActivity" , "getting favorite count error"+e.toString());
        }


        // SQL Check
        Cursor my_cursor2 = my_database.rawQuery("SELECT DEVICEID FROM REGISTRATION", null);
        if (my_cursor2.moveToFirst()){
            String deviceIdReg = my_cursor2.getString(0);
            if(deviceIdReg.isEmpty()){      // check the user is reg or not
                Log.e("MainActivity" , "############### User not regestered");
            }else{
                Log.e("MainActivity" , "############### User regestered");
                checkMenu = true;
            }
        }
        my_cursor2.close();
        // The handle is closed only after both queries have read their cursors.
        // changeNavigationDrawerItemText opens its own handle.
        my_database.close();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu is kept so that hideRegMenu can find the register item. hideRegMenu needs
        // mMenu, so it must run only after this assignment.
        mMenu=menu;
        hideRegMenu();
        return true;
    }

    /**
     * Does nothing for unregistered users. For registered users it hides action_reg, and any
     * failure only logs.
     */
    public void hideRegMenu() {

        if (checkMenu) {
           try {
                // Hide the registration button
                MenuItem button_Reg = mMenu.findItem(R.id.action_reg);
                button_Reg.setVisible(false);

           }
           catch (Exception e) {
                Log.e("#############", "HIDE REG MENU error " + e.toString());
           }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // A transaction is started for every item. Items that start an activity just leave it
        // uncommitted.
        FragmentTransaction ftu = getSupportFragmentManager().beginTransaction();
        switch (id){
            case R.id.action_search: {   // search
                Intent intent = new Intent(this, SearchActivity.class);
                Bundle mBundle = new Bundle();
                intent.putExtras(mBundle);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
            }
            case R.id.action_tags: {   // tags
                TagsFragment tags = new TagsFragment();
                ftu.replace(R.id.container, tags, "Tags_Fragment");
                ftu.addToBackStack(null);
                ftu.commit();
                // Resetting to -1 lets the drawer reload a page even when that drawer position was
                // the last one picked.
                checkNavigationDrawer = -1;
                return super.onOptionsItemSelected(item);
            }
            case R.id.action_reg: {   // reg
                RegFragment reg = new RegFragment();
                ftu.replace(R.id.container, reg, "Reg_Fragment");
                ftu.addToBackStack(null);
                ftu.commit();
                checkNavigationDrawer = -1;
                return super.onOptionsItemSelected(item);
            }
            case R.id.action_feedback: {   // feedback
                FeedbackFragment feedback = new FeedbackFragment();
                ftu.replace(R.id.container, feedback, "Feedback_Fragment");
                ftu.addToBackStack(null);
                ftu.commit();
                checkNavigationDrawer = -1;
                return super.onOptionsItemSelected(item);
            }
            case R.id.action_help: {   // help
                HelpFragment help = new HelpFragment();
                ftu.replace(R.id.container, help, "Help_Fragment");
                ftu.addToBackStack(null);
                ftu.commit();
                checkNavigationDrawer = -1;
                return super.onOptionsItemSelected(item);
            }
            case R.id.action_query: {   // query
                startActivity(new Intent(this , AskAnswerActivity.class));
                return super.onOptionsItemSelected(item);
            }

            case R.id.action_notification: { // notification
                startActivity(new Intent(this, NotificationActivity.class));
                return super.onOptionsItemSelected(item);
            }
            case R.id.action_ask: { // Ask Question
                // Registered users get the ask screen. Others see a toast and get the registration
                // screen with PreviousFragment set to "Ask". Both branches share the back-stack
                // add and the commit below.
                if (checkMenu) {

                    AskFragment ask = new AskFragment();
                    ftu.replace(R.id.container, ask, "Ask_Fragment");

                }
                else {

                    Toast.makeText(getApplicationContext(), "Please register yourself to ask a query.", Toast.LENGTH_LONG).show();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("PreviousFragment", "Ask");

                    RegFragment reg = new RegFragment();
                    reg.setArguments(mBundle);
                    ftu.replace(R.id.container, reg, "Reg_Fragment");


                }
                ftu.addToBackStack(null);
                ftu.commit();
                checkNavigationDrawer = -1;
                return super.onOptionsItemSelected(item);

            }

           case R.id.action_about: {

                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Navigation Drawer Menu
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Picking the position already shown returns early, so the page is not rebuilt and no
        // duplicate back-stack entry is added.
        if (checkNavigationDrawer == position) {
            return;
        }

        Bundle mBundle = new Bundle();
        // Every case gives ff a fragment, because setArguments is called on it after the switch no
        // matter which case ran.
        Fragment ff = null;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 0: // Timeline
                mBundle.putString("TypeOfFragment", "Timeline");
                ff = new GridViewFragment();
                ft.setCustomAnimations(R.anim.trans_right_in, R.anim.trans_right_out);
                ft.replace(R.id.container, ff, "Timeline_Fragment");
                selectLastPosition = position;
                break;
            case 1: //Notification
                mBundle.putString("TypeOfFragment", "Notifications");
                ff = new FavoriteFragment();
                ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                ft.replace(R.id.container, ff, "Favorite_Fragment");
                selectLastPosition = position;
                break;
            case 2: //Ask
                if (checkMenu) {
                    mBundle.putString("TypeOfFragment", "Ask");
                    ff = new AskFragment();
                    ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                    ft.replace(R.id.container, ff, "Ask_Fragment");

                }
                else {

                    Toast.makeText(getApplicationContext(), "Please register yourself to ask a query.", Toast.LENGTH_LONG).show();
                    mBundle.putString("PreviousFragment", "Ask");

                    ff = new RegFragment();
                    ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                    ft.replace(R.id.container, ff, "Reg_Fragment");
                }

                selectLastPosition = position;
                break;
            case 3: //Ask Answer

                // Positions 3 and 4 start an activity. The GridViewFragment only gives the shared
                // setArguments call an object, and no replace is added to the transaction.
                ff = new GridViewFragment();
                startActivity(new Intent(this , AskAnswerActivity.class));

                break;

            case 4: // Notification Page
                ff = new GridViewFragment();
                startActivity(new Intent(this , NotificationActivity.class));

                break;


            case 5: // Tags
                mBundle.putString("TypeOfFragment", "Tags");
                ff = new TagsFragment();
                ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                ft.replace(R.id.container, ff, "Tags_Fragment");
                selectLastPosition = position;
                break;

            case 6: // Help
                mBundle.putString("TypeOfFragment", "Help");
                ff = new HelpFragment();
                ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                ft.replace(R.id.container, ff, "Help_Fragment");
                selectLastPosition = position;
                break;
            case 7: // Feedback
                mBundle.putString("TypeOfFragment", "Feedback");
                ff = new FeedbackFragment();
                ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                ft.replace(R.id.container, ff, "Feedback_Fragment");
                selectLastPosition = position;
                break;
            // Any position outside 0..7 loads a TimelineFragment under the same
            // "Timeline_Fragment" tag that position 0 uses.
            default: // May be Timeline
                mBundle.putString("TypeOfFragment", "Timeline");
                ff = new TimelineFragment();
                ft.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
                ft.replace(R.id.container, ff, "Timeline_Fragment");
                selectLastPosition = position;
        }

        // Recorded for every position, including 3 and 4, so picking either of those again right
        // away is ignored too.
        checkNavigationDrawer = position;

        ff.setArguments(mBundle);

        ft.addToBackStack(null);
        ft.commit();

    }

    @Override
    public void notifyItemChanged(int position) {
    }

    @Override
    public void changeNavigationDrawerItemText() {
        SQLiteDatabase my_database = new EngShalaSQL(getApplicationContext()).getWritableDatabase();
        // Counts rows in ITEMS whose favorite column equals "Yes". The column name is looked up
        // from a string resource through FetchColumnName, and the value is bound as a parameter.
        Cursor cursor2 = my_database.rawQuery("Select * from ITEMS Where " + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite) + " = ? " , new String[] {"Yes"});
        int favCount = cursor2.getCount();
        // With 3 matching rows, drawer item 1 reads "My Favorites (3)". notifyItemChanged(1) then
        // makes the drawer redraw that row.
        mNavigationDrawerFragment.getNavigationItemFromList(1).setText("My Favorites (" + Integer.toString(favCount) + ")");
        mNavigationDrawerFragment.notifyItemChanged(1);
        cursor2.close();
        my_database.close();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recounting on every resume keeps the favorites label current after favorites change on
        // other screens.
        changeNavigationDrawerItemText();
    }

    private static final String IMAGE_CACHE_DIR = "thumbs"; //Used to cache the images
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    private int mImageThumbSize_popup;
    /**
     * Static and public, so it can be reached without this activity instance.
     * RestartAndGetImageFetcher replaces it.
     */
    public static ImageFetcher mImageFetcher;   //getImageFetcher is used for getting mImageFetcher

    //this mImageFetcher used in other activites too
    public ImageFetcher getImageFetcher(){
        return mImageFetcher;
    }

    /**
     * True only during the two seconds after a first back press on the visible timeline.
     */
    boolean doubleBackToExitPressedOnce;
    @Override
    public void onBackPressed() {

        //check Navigation Drawer if it is open don't close Application
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
            return;
        }

        // Any page other than a visible timeline makes back return to drawer item 0 and move the
        // drawer's highlight to it, instead of leaving.
        Fragment my_frag = getSupportFragmentManager().findFragmentByTag("Timeline_Fragment");
        if(!my_frag.isVisible()){
            onNavigationDrawerItemSelected(0);
            mNavigationDrawerFragment.notifyItemChanged(0);
            mNavigationDrawerFragment.selectItem(0);
        }
        else{
            if(doubleBackToExitPressedOnce){
                finish();
            }else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
                // First press: the flag is set, a toast shows, and it is cleared 2000 ms later. A
                // second press within that window calls finish, and a later one starts the cycle
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }

        }
    }

    //this mImageFetcher used in other activites too
    public ImageFetcher RestartAndGetImageFetcher(){
        // Setting Image Loader Start
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        //Image resolution for GridView
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        // Builds a new fetcher with the same cache settings as onCreate, assigns it to the static
        // field and returns it. Anyone holding the old fetcher still has the old object.
        mImageFetcher = new ImageFetcher(this, mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.sc_watermark);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
        // Setting Image Loader End

        return mImageFetcher;
    }



}
