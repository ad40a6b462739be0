/*
 * Lets the user type a question and submit it to the server. On each tap, the click handler reads
 * DEVICEID from the REGISTRATION table. An empty value shows a toast and swaps in RegFragment.
 * Otherwise non-empty text starts an InsertAsk task. The handler and the task share the askString,
 * DeviceID and time fields: the background step sends them through WebServices.InsertAsk, and a
 * reply of exactly "1" stores the question in the local ASK table that AskAnswerActivity lists.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

public class AskFragment extends Fragment {

    public final String TAG = "AskQueryFragment";


    /**
     * Disabled while a request is in flight and re-enabled only on failure, which blocks double
     * submission.
     */
    Button submitButton;

    EditText askText;
    /**
     * Set on the UI thread before the task starts and read by the task in the background and after
     * it finishes.
     */
    String askString;

    /**
     * Assigned only when REGISTRATION has a non-empty value; if the table had no rows it would
     * keep its earlier value, null on first use.
     */
    String DeviceID;

    /**
     * Captured once in doInBackground and reused in onPostExecute, so the server and the local row
     * share the same timestamp.
     */
    long time;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ask");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ask, container, false);


        submitButton = (Button) rootView.findViewById(R.id.askButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                EngShalaSQL db_handle = new EngShalaSQL(getContext());
                SQLiteDatabase database = db_handle.getWritableDatabase();

                // REGISTRATION is seeded with one row whose DEVICEID is "", so an empty string
                // here means the device is not yet registered.
                Cursor cursor_registration = database.rawQuery("SELECT DEVICEID FROM REGISTRATION", null);
                if (cursor_registration.moveToFirst()) {
                    String temp = cursor_registration.getString(0);
                    if (temp.isEmpty()) {
                        Log.e("AskFragment", "############### User not regestered");
                        String message = "Please register yourself before submitting a query.";
                        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
                        toast.show();


                        // Replaces the current screen in R.id.container with RegFragment and
                        // passes "Ask" as PreviousFragment. addToBackStack lets Back return to
                        // this screen.
                        FragmentManager fm = getFragmentManager();
                        Bundle bArgs = new Bundle();
                        bArgs.putString("PreviousFragment", "Ask");
                        FragmentTransaction transaction = fm.beginTransaction();
                        Fragment SelFragment = new RegFragment();
                        SelFragment.setArguments(bArgs);
                        transaction.replace(R.id.container, SelFragment, "Ask_Fragment");
                        transaction.addToBackStack(null);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.commit();

                        // The early return skips the shared close calls below, so both are closed
                        // here.
                        cursor_registration.close();
                        database.close();
                        return;
                    } else {
                        Log.e("AskFragment", "############### User regestered");
                        DeviceID = temp;

                    }
                }
                cursor_registration.close();
                database.close();


                askText = (EditText) rootView.findViewById(R.id.askEditText);

                askString = askText.getText().toString();


                // Only a truly empty string is rejected; text of only spaces passes because it is
                // not trimmed.
                if (askString.isEmpty()) {
                    askText.setError("Ask Your Question !");
                } else {
                    // A fresh task is created per tap because an AsyncTask instance can be
                    // executed only once.
                    new AskFragment.InsertAsk().execute();
                }

            }
        });

        return rootView;

    }

    /**
     * Sends the question in the background, then on the UI thread either re-enables the button
     * with an error toast or saves the question locally and locks the input.
     */
    private class InsertAsk extends AsyncTask<String, Integer, String> {

        /**
         * Holds the raw server reply, or "Error" plus the exception text; onPostExecute reads it
         * in place of the null task result.
         */
        String jsonResult;
        // Taken at the tap, since the fragment may be detached when the reply comes.
        final Context context = getActivity().getApplicationContext();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("AskFragment", " InsertRegistration onPreExecute");
            submitButton.setEnabled(false);

        }


        @Override
        protected String doInBackground(String... strings) {
            Log.e("AskFragment", " InsertRegistration doInBackground");


            try {
                Calendar calendar = null;
                // getTimeInMillis is epoch milliseconds whatever the zone, so the GMT calendar
                // gives the same value as the default one.
                calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                time = calendar.getTimeInMillis();

                // The question, the registered id and the timestamp as a decimal string are what
                // the server receives.
                jsonResult = new WebServices().InsertAsk(askString, DeviceID, Long.toString(time));
            } catch (Exception e) {
                // Turning the exception into text sends onPostExecute into its failure branch.
                jsonResult = "Error" + e.toString();

            }


            return null;
        }


        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Only the exact reply "1" counts as success; any other text, including the "Error"
            // text, is treated as failure.
            if (!jsonResult.equals("1")) {
                Log.e("AskFragment", "#####################");
                Log.e("AskFragment", "InsertAsk Error in doInBackground ##" + jsonResult);
                // Allows a retry with the same text still in the box.
                submitButton.setEnabled(true);

                String message = "Unable to contact server, please try again after sometime.";
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();

            } else if (jsonResult.equals("1")) {
                Log.e("AskFragment", "InsertAsk : Value Inserted ! - " + jsonResult);

                // The local copy leaves ANSWER and ANSWERTIME unset, which AskAnswerActivity shows
                // as waiting for an answer.
                EngShalaSQL db_handle = new EngShalaSQL(context);
                SQLiteDatabase database = db_handle.getReadableDatabase();

                ContentValues values = new ContentValues();
                // The send time doubles as UNIQUEID and ASKTIME.
                values.put("UNIQUEID", time);
                values.put("ASK", askString);
                values.put("ASKTIME", time);
                database.insert("ASK", null, values);
                database.close();

                String message = "Your query sent successfully.";
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
                // The button stays disabled after success as well, so each created view can send
                // only one question.
                askText.setEnabled(false);
            }
        }
    }
}
