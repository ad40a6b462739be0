/*
 * Shows a splash screen with a tinted spinner and picks a route to MainActivity based on whether
 * the local ITEMS table has any rows. If it has rows, MainActivity opens after one second. If it
 * is empty, categories are downloaded into TAGS, then item rows are fetched over SOAP into ITEMS,
 * and MainActivity opens once they are stored; help text is fetched alongside. Either way it may
 * register for GCM, keep the registration id locally and report it to the server. Each AsyncTask
 * passes its result through its own field and marks a background failure with text starting
 * "Error", which onPostExecute checks before touching the database.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreen";
    /**
     * Registration id shared between registerInBackground, which sets it, and InsertGCM, which
     * sends it and stores it. It becomes text starting "Error :" when registration throws.
     */
    String GCMregID;
    /**
     * Request code passed to the Play services error dialog so the dialog's result can be matched
     * to this check.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_APP_VERSION = "2";
    /**
     * Created in registerInBackground when it is still null.
     */
    private GoogleCloudMessaging gcm = null;
    private Context context = null;
    protected String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Written by the helper thread in checkPlayServices and read after join, which makes the write
     * visible to the caller. It keeps its previous value if the join is interrupted.
     */
    int resultCode =  0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because the framework rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        // Tints the spinner's indeterminate drawable with the primary colour; SRC_IN keeps the
        // drawable's shape and replaces only its colour.
        ProgressBar ImageLoading = (ProgressBar) findViewById(R.id.progressBar);
        ImageLoading.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.myPrimaryColor), PorterDuff.Mode.SRC_IN);

        Log.e("Splash","Splash Screen Start");

        EngShalaSQL mysql = new EngShalaSQL(getApplicationContext());
        SQLiteDatabase mdb = mysql.getWritableDatabase();
        // Any row in ITEMS counts as data already downloaded; an empty table takes the first-run
        // branch that fills it.
        Cursor _cursor = mdb.rawQuery("Select * from ITEMS", null);
        if(_cursor.getCount() > 0)
        {
            Log.e("Splash","DataBase Found !");
            Log.e("Splash","Send Time");
            CallTimeLine();
            // Runs in both branches, since it depends only on the stored version code and not on
            // the item data.
            CheckGCM();

        }
        else{
            Log.e("Splash","No DataBase Found !");
            Log.e("Splash","For First Time");
            // GetTagsData starts GetDataTask when it ends, and that task opens MainActivity.
            new GetTagsData().execute();
            // Runs independently of the tag and item chain, and its result goes only into HELP.
            new GetHelpData().execute();
            CheckGCM();
           
        }
        // The cursor and this connection are closed here; each task opens its own EngShalaSQL
        // helper when it writes.
        _cursor.close();
        mdb.close();
    }

    /**
     * Opens MainActivity after a delay of 1000 milliseconds. The TimerTask runs on the Timer's own
     * thread, so finish and startActivity are called from there, and cancel stops that thread
     * after its single run.
     */
    public void CallTimeLine()
    {
        Log.e("Splash - CallTimeLine","Starting Main Activity");
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                startActivity(intent);
                timer.cancel();
            }
        }, 1000);

    }

    /**
     * Registers for GCM only when the version code saved under VERSIONCODE differs from the
     * installed one. That value is written only after a successful registration, so a failed
     * attempt is retried on the next launch. Example: on first launch with versionCode 5, the read
     * returns the default 0, and since 0 != 5 registration starts.
     */
    private void CheckGCM()
    {
        SharedPreferences sharedpreferences = getSharedPreferences("engshalaShared", Context.MODE_PRIVATE );
        int prefversionCode = sharedpreferences.getInt("VERSIONCODE", 0);
        int appVersionCode = 0;
        try {
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (prefversionCode!= appVersionCode) {
                // When Play services are unavailable, registration is skipped and no version code
                // is saved, so the check runs again next launch.
                if (checkPlayServices()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }
                    });
                    new registerInBackground().execute();
                }
                Log.e("SplashScreen", "Version changed " + Integer.toString(appVersionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // can't get package version code
            e.printStackTrace();
            Log.e("SplashScreen","SharedPreferences getting version code ");
        }
    }

    /**
     * Reports whether Play services are usable. The availability check runs on a separate thread,
     * but join blocks the caller until it ends, so the method behaves synchronously before reading
     * resultCode. Any non-success code returns false.
     */
    private boolean checkPlayServices() {
        Log.d(TAG,"Checking Play Services..");
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
            }
        });
        check.start();
        try {
            check.join();
        } catch (InterruptedException e) {
            Log.d(TAG, "Play services check interrupted");
        }
        Log.d(TAG,"play Services Return Code "+resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For codes the user can resolve, the library's dialog is shown over this activity;
            // other codes are only logged.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.d(TAG, "This device is not supported - Google Play Services.");
            }
            Log.d(TAG,"Play Services Not Available");
            return false;
        }
        Log.d(TAG,"Play Services Available");
        return true;
    }

    /**
     * Gets a GCM registration id in the background. Then, on the UI thread, it saves the id to the
     * GCM table, records the current version code and starts InsertGCM.
     */
    private class registerInBackground extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG,"registerInBackground Starts ");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "IN doInbackground");

            try {

                // Created here with the application context when no instance exists yet.
                if (gcm == null) {
                    Log.d(TAG, "gcm is null");
                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    Log.d(TAG, "now gcm is : " + gcm.toString());
                }
                GCMregID = gcm.register(SENDER_ID);
            } catch (Exception ex) {
                // The "Error :" prefix lets onPostExecute tell a failure from a real id with
                // startsWith.
                GCMregID = "Error :" + ex.getMessage();
                Log.d(TAG,"Error in doIn backgound"+GCMregID.toString());
            }
            // The return value is not used; the id travels through GCMregID.
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground sets GCMregID in both its try path and its catch path before this
            // check runs.
            if(GCMregID.startsWith("Error")){
                Log.d(TAG,"Error in registerInBackground : "+GCMregID);
            }
            else {
                EngShalaSQL mysql = new EngShalaSQL(getApplicationContext());
                SQLiteDatabase mydb = mysql.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("REGID", GCMregID);
                // With a null where clause, update rewrites REGID in every existing GCM row. On an
                // empty table it changes nothing, and the row is added later by InsertGCM.
                mydb.update("GCM", values, null, null);
                mydb.close();
                SharedPreferences sharedpreferences = getSharedPreferences("engshalaShared", Context.MODE_PRIVATE );
                try {
                    int appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Saving the version only at this point ties the skip in CheckGCM to a
                    // successful registration.
                    editor.putInt("VERSIONCODE", appVersionCode);
                    editor.commit(); // commit changes
                }catch (Exception e){
                    Log.e(TAG,"SharedPreferences inserting error "+e.toString());
                }
                Log.d(TAG, "########################################");
                Log.d(TAG, "Current Device's Registration ID received");
                // Sends the new id to the server; InsertGCM reads GCMregID, which is already set
                // by now.
                new InsertGCM().execute();
            }
        }

    }

    /**
     * Downloads help text and stores it as a new HELP row when the reply does not start with
     * "Error".
     */
    private class GetHelpData extends AsyncTask<String, Integer, String> {
        String helpText = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG,"GetHelpData Async Starts");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG,"GetHelpData Async doInBackground");
            try{

                WebServices myWebservice = new WebServices();
                helpText = myWebservice.GetHelp();
            }
            catch( Exception ex){
                Log.e(TAG,"GetHelpData Async doInBackground Error "+ex.toString());
                helpText = "Error " + ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(TAG,"GetHelpData Async End");
            if(helpText.startsWith("Error")){
                Log.e(TAG,"retun data is "+helpText);
            }
            else {
                Log.e(TAG,"Inserting.. help text ");
                EngShalaSQL myInsertSQL = new EngShalaSQL(getApplicationContext());
                SQLiteDatabase myInsertDb = myInsertSQL.getWritableDatabase();
                try{
                    ContentValues value = new ContentValues();
                    value.put("HELPTEXT",helpText);
                    // insert adds a row each time this succeeds; earlier HELP rows are not removed
                    // here.
                    myInsertDb.insert("HELP",null,value);
                    Log.e(TAG,"HELP Text Inserted  ");

                }catch (Exception e){
                    Log.e(TAG,"Error in Inserting... HELP text : "+e.toString());

                }
                myInsertDb.close();
            }
        }
    }

    /**
     * Downloads categories as a JSON array, stores each element as a TAGS row, then starts
     * GetDataTask.
     */
    private class GetTagsData extends AsyncTask<String, Integer, String> {
        String Jsonresult;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG,"GetTagsData starts");
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG,"GetTagsData doin background ...");
            try{

                WebServices myWebservice = new WebServices();
                Jsonresult = myWebservice.GetAllCategory();
            }
            catch( Exception ex){
                Jsonresult = "Error "+ ex.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // doInBackground sets Jsonresult on both its paths, so this check sees either the
            // reply or the error text.
            if(Jsonresult.startsWith("Error")){
                Log.e(TAG,"#####################");
                Log.e(TAG,"Error found in Do in Background : " + Jsonresult);
            }
            else {
                Log.e(TAG,"Inserting... Tags ");
                EngShalaSQL mysql = new EngShalaSQL(getApplicationContext());
                SQLiteDatabase mydb = mysql.getWritableDatabase();
                try{
                    // All elements share one try block, so a malformed element stops the loop
                    // while rows inserted before it remain. Keys map as follows: CatSrNo to
                    // SERVERCATSRNO, CatName to TAGNAME, CatHindi to HINDI and CatEng to ENGLISH.
                    JSONArray json = new JSONArray(Jsonresult);
                    for(int i=0;i<json.length();i++){
                        JSONObject jsonObject = json.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("SERVERCATSRNO",jsonObject.getString("CatSrNo"));
                        values.put("TAGNAME",jsonObject.getString("CatName"));
                        values.put("HINDI",jsonObject.getString("CatHindi"));
                        values.put("ENGLISH",jsonObject.getString("CatEng"));
                        mydb.insert("TAGS",null,values);
                    }
                    Log.e(TAG,"Tags Inserted  ");

                }catch (Exception e){
                    Log.e(TAG,"Error in Inserting... Tags : "+e.toString());

                }
                mydb.close();

            }
            // Reached after both branches, so the item download goes ahead even when the tag
            // request or the parse failed.
            GetDataTask mygetDataTask = new GetDataTask();
            mygetDataTask.execute();
        }
    }

    /**
     * Sends the registration id and the device id to the server, and stores the id in the GCM
     * table only when the reply is exactly "1".
     */
    private class InsertGCM extends AsyncTask<String, Integer, String> {
        String jsonResult;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG," InsertGCM onPreExecute");

        }

        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG," InsertGCM doInBackground");
            try{
                WebServices myWebservice = new WebServices();
                TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                // Any exception here, including one from the telephony call, becomes an "Error"
                // result, so onPostExecute skips the insert.
                String deviceID = tm.getDeviceId();
                jsonResult = myWebservice.InsertGCM(GCMregID,deviceID);
            }
            catch( Exception ex){
                jsonResult = "Error"+ex.toString();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(jsonResult.startsWith("Error")){
                Log.e(TAG,"#####################");
                Log.e(TAG,"InsertGCM Error in doInBackground ##"+jsonResult);
            }
            else if(jsonResult.equals("1")){
                EngShalaSQL mysql = new EngShalaSQL(getApplicationContext());
                SQLiteDatabase mydb = mysql.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("REGID",GCMregID);
                mydb.insert("GCM", null, values);
                mydb.close();
                Log.e(TAG, "InsertGCM : Value Inserted ! - "+jsonResult);
            }
        }
    }

    /**
     * Asks the SOAP service for item rows based on the newest local server id. It then writes them
     * to ITEMS or marks the sync complete, and opens MainActivity.
     */
    private class GetDataTask extends AsyncTask<String, Integer, String> {
        String stringResult;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("Splash","GetDataTask Starting");
            Log.e("Splash","Step1");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Log.e("Splash","Step2");
                EngShalaSQL mysql;
                SQLiteDatabase mydb;
                mysql = new EngShalaSQL(getApplicationContext());
                mydb = mysql.getWritableDatabase();
                Cursor mycurosr;
                // Column names come from string resources through FetchColumnName. The query
                // returns the server id of the row with the highest local id; for example, if that
                // row's server id is 523, lastServerID becomes "523".
                String query = "Select  "
                        + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ServerID)
                        + " from ITEMS Order By "
                        + FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ID)
                        + " desc LIMIT 1";
                mycurosr = mydb.rawQuery(query, null);
                int maxLocalServerID;
                try {
                    if (mycurosr.moveToFirst()) {
                        maxLocalServerID = Integer.parseInt(mycurosr.getString(mycurosr.getColumnIndex(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ServerID))));
                        Log.e("Splash","Cursor Moved - Yes It Moved");
                    }
                    else{
                        // An empty table, as on first run, sends 10000000 as lastServerID.
                        maxLocalServerID = 10000000;
                    }

                } catch (Exception e) {
                    maxLocalServerID = 10000000;                    // no readable server id in the local database
                    Log.e("Splash","Error : "+e.toString());
                }
                mycurosr.close();
                mydb.close();

                String lastServerID = Integer.toString(maxLocalServerID);
                PropertyInfo myserverID=new PropertyInfo();
                myserverID.setName("lastServerID");
                myserverID.setValue(lastServerID);
                myserverID.setType(String.class);

                Log.e("Splash", "lastServerID " + lastServerID);
                SoapObject request = new SoapObject("http://tempuri.org/", "GetJSONOfTable");
                request.addProperty(myserverID);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 serialise the request in the form an ASP.NET service
                // expects.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                // Timeout is 60000 milliseconds; debug keeps request and response dumps on the
                // transport.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("https://vocab-service.example/EngshalaService/WebService.asmx",60000);
                androidHttpTransport.debug = true;
                Object response;
                try {
                    androidHttpTransport.call("http://tempuri.org/GetJSONOfTable", envelope);
                    response = envelope.getResponse(); //response returned
                    androidHttpTransport.debug = true;
                }
                catch (Exception ex) {
                    Log.e("Splash","Error in Connecting Soap : "+ex.toString());
                    // A transport failure becomes plain text, which onPostExecute then fails to
                    // parse as a JSON array.
                    response = "Error : " + ex.toString();
                }
                stringResult = response.toString();

            } catch (Exception ex) {
                Log.e("Splash","Error in OverAll Soap : "+ex.toString());
                stringResult = "Error"+ex.toString();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Splash","Step3");
            Log.e("Result",stringResult);
            try {
                // The literal reply "SyncComplete" flags every SYNCCHECK row TRUE. Every other
                // reply is parsed as a JSON array, and only that path reaches
                // InsertDatabaseValuesfromJSON. The other paths open MainActivity through
                // CallTimeLine.
                if (stringResult.equals("SyncComplete")) {
                    Log.e("Splash","SyncComplete");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ISSYNCCOMPLETED", "TRUE");
                    EngShalaSQL mysql;
                    SQLiteDatabase mydb;
                    mysql = new EngShalaSQL(getApplicationContext());
                    mydb = mysql.getWritableDatabase();
                    mydb.update("SYNCCHECK", contentValues, null, null);
                    mydb.close();
                    CallTimeLine();
                }
                else {
                    Log.e("Splash","Inserting Json Data ton Local Databse");
                    InsertDatabaseValuesfromJSON(new JSONArray(stringResult));
                }
            }catch (Exception e){
                Log.e("Splash","Error On Post Executing"+e.toString());
                CallTimeLine();
            }
        }

        /**
         * Inserts each JSON element as an ITEMS row, using the same resource-defined names for
         * JSON keys and table columns. Each element has its own try, so a missing key or a
         * non-numeric server id skips only that element. New rows get IsFavorite "No", and the
         * server id is stored as an integer that the next GetDataTask reads back. MainActivity is
         * opened directly here, without the CallTimeLine delay.
         */
        public void InsertDatabaseValuesfromJSON(JSONArray json) {
                 Log.e("Splash", "Insert Json Data Start");
            EngShalaSQL mysql = new EngShalaSQL(getApplicationContext());
            SQLiteDatabase mydb = mysql.getWritableDatabase();
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject jsonObject = json.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Devnagri), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Devnagri)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Roman), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Roman)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English_Explanation), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_English_Explanation)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Explanation), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Explanation)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Explanation_Roman), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Hindi_Explanation_Roman)));

                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_1), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_1)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_2), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_2)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_3), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_3)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_4), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_4)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_5), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_Cat_5)));

                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ImageID), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ImageID)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ImageType), jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ImageType)));
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_IsFavorite), "No");
                    // Example: a server id of "523" is stored as 523, while "abc" throws
                    // NumberFormatException and that element is skipped.
                    values.put(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ServerID), Integer.parseInt(jsonObject.getString(FetchColumnName.FetchTheName(getApplicationContext(), R.string.Column_ServerID))));


                    mydb.insert("ITEMS", null, values);

                    Log.e("Insert ", "Yes");
                } catch (Exception e) {
                    Log.e("Splash","Error While inserting Json data"+e.toString());
                }
            }
            mydb.close();
            Log.e("Splash","Splash Activity Finished");
            finish();
            Intent intent = new Intent(SplashActivity.this,MainActivity.class);
            startActivity(intent);
        }

    }
}
