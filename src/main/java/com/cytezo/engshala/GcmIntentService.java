/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * them into stored records and system notifications. For ordinary messages it saves the title and
 * message in NOTIFICATIONS and posts a notification. When the "intentid" extra is "ask", it also
 * starts GetAnswer, which fetches the answer for the "asksrno" extra and writes it into the
 * matching ASK row. Send-error and deleted messages only produce a notification. The intentCheck
 * field links onHandleIntent to sendNotification, and notification ids persist across runs in
 * shared preferences.
 */
package com.cytezo.engshala;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import android.os.AsyncTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Static and public, but overwritten from shared preferences on every notification, so between
     * calls it only reflects the last id saved.
     */
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Instance field, set again for each intent handled by this service. sendNotification reads it
     * to choose the target activity; error and deleted messages leave it "other".
     */
    String intentCheck = "other";

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset first so that an earlier "ask" message cannot make this intent open
        // AskAnswerActivity.
        intentCheck = "other";
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Sorry Error", "Send error: " + extras.toString());// Error Handling
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Sorry Deleted", "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Completed work @ " + System.currentTimeMillis());
                // Post notification of received message.
                //Check Intent
                try {
                    // When the extra is missing this returns null, toUpperCase then throws, and
                    // the catch leaves intentCheck null, which sendNotification handles like
                    // "other".
                    intentCheck = intent.getStringExtra("intentid");
                    Log.e("GcmIntentService", "#### " + intentCheck.toUpperCase());
                    if (intentCheck != null && intentCheck.equalsIgnoreCase("ask")) {
                        Log.e("GcmIntentService", "#### intent first ");
                        // Runs asynchronously: the stored record and the posted notification below
                        // do not wait for the answer, which reaches ASK later.
                        GetAnswer getAnswerTask = new GetAnswer();
                        getAnswerTask.execute(intent.getStringExtra("asksrno"));

                    }

                } catch (Exception e) {
                    Log.e("GcmIntentService", "#### Error : intentcheck not found" + e.toString());
                }

                // Title or message may be null when the extras lack them; both are stored and
                // shown as received.
                InsertGCMNotification(intent.getStringExtra("title"), intent.getStringExtra("message"));
                sendNotification(intent.getStringExtra("title"), intent.getStringExtra("message"));
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String title, String message) {

        Log.i(TAG, "sendNotification Called: ");

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
        //for ask intent
        if(intentCheck!=null && intentCheck.equalsIgnoreCase("ask")){
            intent = new Intent(getApplicationContext(), AskAnswerActivity.class);
        }
        intent.putExtra("previousPage","mainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications aimed at the same activity
        // share one PendingIntent, whose extras are replaced by the latest ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setContentIntent(contentIntent);


        // Key Stores in Shared Preference
        String CyteZo_Shoonya="CyteZo_Shoonya";
        SharedPreferences settings = getSharedPreferences(CyteZo_Shoonya, Context.MODE_PRIVATE);
        // Reading the saved id and storing id + 1 gives each notification its own id, so new ones
        // are added rather than replacing earlier ones: a saved 4 posts as 4 and saves 5. A
        // missing key starts at 1.
        NOTIFICATION_ID=settings.getInt("NOTIFICATION_ID",1);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        //Update NOTIFICATION_ID
        NOTIFICATION_ID++;
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("NOTIFICATION_ID",NOTIFICATION_ID);
        // commit writes synchronously, so the next intent handled on this worker thread sees the
        // new id.
        editor.commit();

    }

    /**
     * Fills in the answer for the ASK row whose UNIQUEID matches; when no row matches, the update
     * changes nothing and raises no error.
     */
    private void InsertInAsk(String answer, String uniqueid) {

        Log.i(TAG, "InsertInAsk Called: ");

        SQLiteDatabase SQLdb = new EngShalaSQL(getApplicationContext()).getReadableDatabase();
        try {
            // getTimeInMillis gives milliseconds since the epoch, which does not depend on the GMT
            // zone chosen.
            long timeInMillis = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

            ContentValues contentValues = new ContentValues();
            contentValues.put("ANSWER", answer);
            contentValues.put("ANSWERTIME", timeInMillis);
            SQLdb.update("ASK", contentValues, "UNIQUEID = ?", new String[]{uniqueid});
        } catch (Exception e) {
            Log.i(TAG, "InsertInAsk Called: Error " + e.toString());
        } finally {
            SQLdb.close();
        }
    }

    /**
     * Adds one row to NOTIFICATIONS with the receipt time in epoch milliseconds; any failure is
     * only logged, and the caller still shows the notification.
     */
    private void InsertGCMNotification(String title, String message) {
        Log.e(TAG, "InsertGCMNotification called");
        try {
            long time = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
            SQLiteDatabase SQLdb = new EngShalaSQL(getApplicationContext()).getReadableDatabase();
            ContentValues contVal = new ContentValues();
            contVal.put("TITLE", title);
            contVal.put("MESSAGE", message);
            contVal.put("TIMERECEIVED", time);
            SQLdb.insert("NOTIFICATIONS", null, contVal);
            Log.e(TAG, "InsertGCMNotification Inserted");
            SQLdb.close();

        } catch (Exception e) {
            Log.e(TAG, "Error in InsertGCMNotification");
        }
    }

    /**
     * Fetches the answer for one ask serial number off the main thread and hands it to
     * InsertInAsk; the reply travels in Jsonresult rather than in the return value.
     */
    class GetAnswer extends AsyncTask<String, Integer, String> {
        String Jsonresult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "GetAnswer starts");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG, "GetAnswer doin background ...");
            try {
                // params[0] is the "asksrno" extra, which is null when the message lacks it.
                Jsonresult = new WebServices().GetAnser(params[0]);
                Log.e(TAG, "return from server " + Jsonresult);
            } catch (Exception e) {
                Jsonresult = "Error " + e.toString();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Expects a JSON array whose first object holds AskAns and AskUnique; an "Error
                // ..." string or a missing key throws here and nothing is written.
                JSONArray result_jArray = new JSONArray(Jsonresult);
                //Stores the received answer
                JSONObject json_data = result_jArray.getJSONObject(0);
                Log.e(TAG, "AskAns recived  " + json_data.getString("AskAns"));
                Log.e(TAG, "AskUnique recived  " + json_data.getString("AskUnique"));
                InsertInAsk(json_data.getString("AskAns"), json_data.getString("AskUnique"));
                Log.e(TAG, "GetAnswer Inserted  ");
            } catch (Exception e) {
                Log.e(TAG, "GetAnswer Error in Inserting... : " + e.toString());
            }
        }
    }

}
