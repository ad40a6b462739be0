/*
 * Shows every question stored in the local ASK table as one inflated row per question, each with
 * its answer or a waiting placeholder and two formatted times. onCreate sets up the toolbar and
 * then calls getAllAskQuestion once. The up button and the back key both call navigateIntent
 * before finishing. navigateIntent reopens MainActivity only when the launching intent's
 * "previousPage" extra says so.
 */
package com.cytezo.engshala;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AskAnswerActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    public  final String TAG = "MyQueries";

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_ask_answer);
        Log.e("AskAnswerAcitvity", "AskAnswerAcitvity Start");

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);


        // getSupportActionBar() below returns the action bar built from this toolbar, so these
        // calls must come after this line.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        Drawable mDrawable = getResources().getDrawable(R.drawable.sc_back);

        // Replaces the default up arrow with the app's back drawable; tapping it still arrives as
        // android.R.id.home.
        mToolbar.setNavigationIcon(mDrawable);

        // The list is built only here, so rows added while the activity is paused appear only
        // after it is created again.
        getAllAskQuestion();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ask_answer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // navigateIntent may start MainActivity first; finish() then removes this screen
            // either way.
            navigateIntent();
            Log.e("AskAnswerActivity", " Activity Finished");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Opens the helper's database, walks the cursor and appends one view per ASK row to the
     * showMyNotification container. Rows are added and never removed, so a second call would list
     * each question twice. Questions from the Ask screen are stored with ANSWERTIME null, and
     * SQLite sorts NULL below every value, so with DESC unanswered questions come after the
     * answered ones.
     */
    public void getAllAskQuestion() {
        EngShalaSQL db_handle = new EngShalaSQL(getApplicationContext());

        SQLiteDatabase database = db_handle.getReadableDatabase();

        Cursor cursor = database.rawQuery("SELECT * FROM ASK ORDER BY ANSWERTIME DESC" , null);

        TextView question;
        TextView answer;
        TextView askTime;
        TextView ansTime;
        LinearLayout layout_notification = (LinearLayout) findViewById(R.id.showMyNotification);
        if (cursor.moveToFirst()) {
            do {
                View view = View.inflate(this, R.layout.ask_notification_layout, null);

                question  = (TextView) view.findViewById(R.id.question);
                // getColumnIndex works here because SELECT * returns every ASK column by name.
                question.setText("Q : "+cursor.getString(cursor.getColumnIndex("ASK")));

                answer= (TextView)view.findViewById(R.id.answer);
                String ansText =  cursor.getString(cursor.getColumnIndex("ANSWER"));
                // ANSWER stays null until an answer is written to the row, so a null selects the
                // bold, italic waiting text.
                if(ansText != null)
                {
                    answer.setText("A : "+ansText);
                }
                else
                {
                    answer.setText(Html.fromHtml("A : <B>waiting for answer..</B>"));
                    answer.setTypeface(null, Typeface.ITALIC);
                }

                askTime = (TextView)view.findViewById(R.id.askTime);
                askTime.setText(convertTime(cursor.getString(cursor.getColumnIndex("ASKTIME"))));

                ansTime = (TextView)view.findViewById(R.id.ansTime);
                // A null ANSWERTIME makes Long.parseLong throw inside convertTime, so unanswered
                // rows show "--:--".
                ansTime.setText(convertTime(cursor.getString(cursor.getColumnIndex("ANSWERTIME"))));


                layout_notification.addView(view);
            } while (cursor.moveToNext());
        }

        else {
            // An empty table adds one centred message in place of the rows.
            Log.e("AskAnswerAcitvity", "DataNot Available in Tags table");
            TextView textHeaderView = new TextView(getApplicationContext());
            textHeaderView.setGravity(Gravity.CENTER_HORIZONTAL);

            textHeaderView.setText("No any query available");
            layout_notification.addView(textHeaderView);
        }
        // The cursor is closed before the database that owns it.
        cursor.close();
        database.close();
    }


    /**
     * Parses an epoch-millisecond string and formats it in the device's default zone and locale.
     * For example "0" on a UTC device with an English locale gives "01 Jan 70 - 12:00 AM". Any
     * parse failure, including null or non-numeric text, returns "--:--".
     */
    private String convertTime(String timeinmilli)
    {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(timeinmilli));
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy - hh:mm a");
            return sdf.format(calendar.getTime());
        }
        catch (Exception e)
        {}
        return "--:--";
    }



    @Override
    public void onBackPressed() {
        // Same path as the up button, so both exits behave alike.
        navigateIntent();
        finish();
        super.onBackPressed();
    }

    /**
     * Starts MainActivity only when the "previousPage" extra equals "mainActivity" ignoring case.
     * With no extras, or no such key, bundle_flag ends up empty or null and nothing starts, so the
     * caller's finish() returns to the screen below.
     */
    private void navigateIntent() {
        String bundle_flag = "";
        try {
             Bundle extras = getIntent().getExtras();
            if (extras != null) {
                bundle_flag = extras.getString("previousPage");
                Log.e("Notification Bundle ", bundle_flag);

            }
        }

        catch (Exception e)
        {
            Log.e("AskAnswerActivity", "error in bundle recieve");

        }
        if(bundle_flag != null && bundle_flag.equalsIgnoreCase("mainActivity")) {
            Intent intent_mainscree = new Intent(AskAnswerActivity.this, MainActivity.class);
            startActivity(intent_mainscree);
        }

        }
}
