/*
 * Lists the rows of the NOTIFICATIONS SQLite table, newest first by _ID, adding one inflated view
 * per row to a LinearLayout. Each view shows the row's title, message and received time, formatted
 * from epoch milliseconds. A table with no rows shows a centred "none available" message instead.
 * Leaving through the toolbar's home button or the back key calls navigateIntent first. It opens
 * MainActivity only when the starting intent carried "previousPage" equal to "mainActivity",
 * ignoring case.
 */
package com.cytezo.engshala;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationActivity extends AppCompatActivity {
    String TAG = "NotificationsActivity";
    private Toolbar mToolbar;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Log.e("NotificationActivity", " Activity Start");
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Drawable menuIcon = getResources().getDrawable(R.drawable.sc_back);
        mToolbar.setNavigationIcon(menuIcon);

        getAllNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {      //Back Button

            navigateIntent();
            Log.e("Notification", " Activity Finished");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String convertTime(String myTimeStamp) {
        // Returned unchanged when parsing or formatting throws. For example, "abc" fails
        // Long.parseLong and gives "--:--".
        String my_TimeStamp = "--:--";
        try {
            Calendar c = Calendar.getInstance();
            // The text is read as epoch milliseconds and formatted in the device's default time
            // zone and locale.
            c.setTimeInMillis(Long.parseLong(myTimeStamp));
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy - hh:mm a");
            my_TimeStamp = sdf.format(c.getTime());
        } catch (Exception e) {
            return my_TimeStamp;
        }
        return my_TimeStamp;
    }

    public void getAllNotifications() {

        SQLiteDatabase my_Database = new EngShalaSQL(getApplicationContext()).getWritableDatabase();
        // ORDER BY _ID DESC puts the most recently inserted notification at the top of the list.
        Cursor cu = my_Database.rawQuery("SELECT * FROM " + "NOTIFICATIONS" + " ORDER BY _ID DESC", null);

        //Don't Change my_ll_Timeline = showMyNotification Id in xml
        final LinearLayout my_ll_Timeline = (LinearLayout) findViewById(R.id.showMyNotification);

        View view = null;


        if(cu.moveToFirst()) {


            do {
                // A new view is inflated for each row, because a view can have only one parent.
                view = View.inflate(this, R.layout.notification_item_layout, null);

                // A failure on one row, such as a null column that makes trim throw, skips only
                // that row's view. The loop then goes on to the next row.
                try {
                    TextView notiTitleTxt = (TextView) view.findViewById(R.id.notiTitle);
                    notiTitleTxt.setText(cu.getString(cu.getColumnIndex("TITLE")).trim());

                    TextView notiMessageTxt = (TextView) view.findViewById(R.id.notiMessage);
                    notiMessageTxt.setText(cu.getString(cu.getColumnIndex("MESSAGE")).trim());


                    TextView notiTimeTxt = (TextView) view.findViewById(R.id.notiTime);
                    notiTimeTxt.setText(convertTime(cu.getString(cu.getColumnIndex("TIMERECEIVED")).trim()));

                    my_ll_Timeline.addView(view);


                } catch (Exception ee) {
                    Log.e(TAG,"Error on getting notifications " + ee.toString());
                    Log.e(TAG, "Mae by null value stored in sqllite " + ee.toString());
                }

            } while (cu.moveToNext());

        }else{
            Log.e("NotificationActivity","DataNot Available in Tags table");
            TextView my_tvNoData = new TextView(getApplicationContext());
            my_tvNoData.setGravity(Gravity.CENTER_HORIZONTAL);
            my_tvNoData.setText("No any notification available");
            my_ll_Timeline.addView(my_tvNoData);

        }

        // close database connection
        cu.close();
        my_Database.close();




    }

    @Override
    public void onBackPressed() {
        // Runs before finish and super.onBackPressed, so the activity started by navigateIntent
        // begins before this one is torn down.
        navigateIntent();
        finish();
        super.onBackPressed();
    }

    private void navigateIntent(){
        // Stays empty when the intent has no extras, so no activity is started. The null check
        // below covers an extras bundle that has no "previousPage" key.
        String previousActivity ="";
        try {
            Bundle data = getIntent().getExtras();
            if(data!=null){
                previousActivity = data.getString("previousPage");
                Log.e("Notification Bundle ", previousActivity);
            }
        }catch(Exception re){
            Log.e("Notification","error in bundle recieve " + re.toString());
        }

        if (previousActivity!= null && previousActivity.equalsIgnoreCase("mainActivity")) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

}
