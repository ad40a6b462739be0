/*
 * Shows a feedback form with a rating bar and a text box. Any change to the rating opens the app's
 * store page. Submitting non-empty text runs InsertFeedBack, which picks a device id and sends the
 * text and id through WebServices.InsertFeedBack. The id is the stored registration id, or the
 * telephony device id when that is empty. Only the exact reply "1" counts as success and locks the
 * text box, while any other reply re-enables the button for a retry.
 */
package com.cytezo.engshala;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

public class FeedbackFragment extends Fragment {

    public final String TAG = "Feedbackfragment";
    EditText feedBackText;
    String feedbackString;
    Button submitButton;
    String DeviceID;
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
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Feedback");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        RatingBar ratingbar;
        ratingbar = (RatingBar) rootView.findViewById(R.id.ratingbar);
        // Fires on every rating change; the chosen rating is ignored and only opens the store.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                try {
                    //you can open the android market with this code
                    String app_package_name = getActivity().getPackageName();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    // Builds a market: link for this app's package; if no installed app handles
                    // it, startActivity throws and the catch shows a toast.
                    rateIntent.setData(Uri.parse("market://details?id=" + app_package_name));
                    Log.e(TAG, "market url : market://details?id=" + app_package_name);
                    startActivity(rateIntent);
                } catch (Exception e) {
                    Log.e("FeedBackfragment", "onRatingChanged " + e.toString());
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Play Store Not Found !..",
                            Toast.LENGTH_LONG).show();
                }


            }
        });

        submitButton = (Button) rootView.findViewById(R.id.feedBack_bt);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Looked up on each tap; the task later disables this same view on success.
                feedBackText = (EditText) rootView.findViewById(R.id.feedBack_EditView);

                feedbackString = feedBackText.getText().toString();


                // Empty text shows a field error and sends nothing.
                if (feedbackString.isEmpty()) {
                    feedBackText.setError("Write Something !");
                } else {
                    // A new task per tap, since an AsyncTask runs only once.
                    new FeedbackFragment.InsertFeedBack().execute();
                }

            }
        });

        return rootView;

    }

    /**
     * Resolves the device id and sends the feedback in the background, then reports the outcome
     * with a toast on the UI thread.
     */
    private class InsertFeedBack extends AsyncTask<String, Integer, String> {

        /**
         * Carries the server reply, or "Error" plus the exception text, from the background step
         * to onPostExecute.
         */
        String jsonResult;
        // Taken at the tap, since the fragment may be detached when the reply comes.
        final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("FeedbackFragment", " InsertRegistration onPreExecute");
            // Blocks repeat taps until a reply arrives.
            submitButton.setEnabled(false);

        }


        @Override
        protected String doInBackground(String... strings) {
            Log.e("FeedbackFragment", " InsertRegistration doInBackground");
            try {

                // The registration lookup runs on the background thread, unlike the Ask screen,
                // which does it in the click handler.
                EngShalaSQL db_handle = new EngShalaSQL(getContext());
                SQLiteDatabase database = db_handle.getWritableDatabase();

                Cursor cursor_registration = database.rawQuery("SELECT DEVICEID FROM REGISTRATION", null);
                if (cursor_registration.moveToFirst()) {
                    String temp = cursor_registration.getString(0);
                    // Unlike the Ask screen, an unregistered device is not sent to registration;
                    // it falls back to the telephony device id.
                    if (temp.isEmpty()) {
                        Log.e("FeedbackFragment", "############### User not regestered");
                        TelephonyManager telephonyManager = ((TelephonyManager) getActivity()
                                .getSystemService(Context.TELEPHONY_SERVICE));
                        DeviceID = telephonyManager.getDeviceId();
                    } else {
                        Log.e("FeedbackFragment", "############### User regestered");
                        DeviceID = temp;
                    }
                }
                cursor_registration.close();
                database.close();



                // Any exception thrown in this try block, whether from the lookup or the request,
                // becomes an "Error" reply instead.
                jsonResult = new WebServices().InsertFeedBack(feedbackString, DeviceID);
            } catch (Exception e) {
                jsonResult = "Error" + e.toString();

            }

            return null;
        }


        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);
            // Anything but the exact reply "1" re-enables the button so the user can retry.
            if (!jsonResult.equals("1")) {
                Log.e("FeedbackFragment", "#####################");
                Log.e("FeedbackFragment", "InsertFeedBack Error in doInBackground ##" + jsonResult);
                submitButton.setEnabled(true);
                String message = "Unable to contact server, please try again later.";
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();

            } else if (jsonResult.equals("1")) {
                Log.e("FeedbackFragment", "InsertFeedBack : Value Inserted ! - " + jsonResult);

                String message = "Your feedBack submitted successfully.";
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
                // The button stays disabled too, so one feedback is sent per created view.
                feedBackText.setEnabled(false);
            }
        }
    }
}
