/*
 * Pulls word items from a SOAP web service and stores them in the local ITEMS table, one batch per
 * background task. FetchAndInsertDatabase records the context and first-run flag in outer fields,
 * then starts GetDataTask. Its doInBackground reads the newest row's server id and sends it to the
 * service. Its onPostExecute marks SYNCCHECK complete on the reply "SyncComplete", and otherwise
 * treats the reply as a JSON array of rows to insert. After inserting, the task starts another
 * task while SYNCCHECK is still FALSE; on first run it instead opens MainActivity and restarts the
 * chain with the flag off.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FetchDatabase {

    /**
     * Shared by every GetDataTask of this instance. Each call to FetchAndInsertDatabase overwrites
     * it and the first-run flag below, and tasks read both when they run, not when they were
     * started.
     */
    Context mContext;

    /**
     * Decides what happens once a batch is inserted: true opens MainActivity and restarts the sync
     * with false, while false keeps fetching as long as SYNCCHECK says FALSE.
     */
    Boolean isitFirstTime;

    /**
     * Entry point; the context given here is also used for the database and for starting
     * MainActivity, since the task reads only these fields.
     */
    public void FetchAndInsertDatabase(Context context, boolean isFirstTime) {
        mContext = context;
        isitFirstTime = isFirstTime;

        GetDataTask getDataTask = new GetDataTask();
        getDataTask.execute();
    }

    private class GetDataTask extends AsyncTask<String, Integer, String> {
        /**
         * Carries the server reply from doInBackground to onPostExecute; the String return value
         * is always null and is not used.
         */
        String stringResult;

        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("FetchDataBase", "Step2  Yes");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Log.e("FetchDataBase", "Step3  Yes");

                // Sent as-is when ITEMS has no rows or the stored server id cannot be parsed.
                int lastServerID = 10000000;
                // Takes the server id of the row with the highest local ID, the most recently
                // inserted item; if that row holds server id 523, the request carries the string
                // "523".
                String sql = "Select  " + FetchColumnName.FetchTheName(mContext, R.string.Column_ServerID) + " from ITEMS Order By " + FetchColumnName.FetchTheName(mContext, R.string.Column_ID) + " desc LIMIT 1";
                SQLiteDatabase db = new EngShalaSQL(mContext).getWritableDatabase();
                Cursor cursor = db.rawQuery(sql, null);

                try{

                    if ((cursor.moveToFirst())) {
                        lastServerID = Integer.parseInt(cursor.getString(cursor.getColumnIndex(FetchColumnName.FetchTheName(mContext, R.string.Column_ServerID))));
                        Log.e("FetchDatabse", "Cursor Moved  Yes It Moved");
                    }
                }catch(Exception e){
                    // an unreadable server id keeps the default value
                }finally{
                    // Closing here, before the network call, keeps the database from staying open
                    // during the SOAP wait of up to 60 seconds.
                    cursor.close();
                    db.close();
                }

                String LastServerID = Integer.toString(lastServerID);

                PropertyInfo lastServerIDInfo = new PropertyInfo();
                lastServerIDInfo.setName("lastServerID");
                lastServerIDInfo.setValue(LastServerID);
                lastServerIDInfo.setType(String.class);

                Log.e("FetchDatabse", "lastServerID - " + LastServerID);

                String NAMESPACE = "http://tempuri.org/";
                String METHOD_NAME = "GetJSONOfTable";
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty(lastServerIDInfo);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 serialize the request in the style expected by .NET ASMX
                // services, matching the tempuri.org namespace used above.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                // Timeout is 60 * 1000 = 60000 milliseconds.
                HttpTransportSE httpTransportSE = new HttpTransportSE("https://app-backend.example/AppService/WebService.asmx", 60 * 1000);
                httpTransportSE.debug = true;

                // SOAP action that selects the method called on the server side
                String SOAP_ACTION = NAMESPACE + METHOD_NAME;
                Object response = "";

                try {
                    httpTransportSE.call(SOAP_ACTION, envelope);
                    response = envelope.getResponse();
                    httpTransportSE.debug = true;
                } catch (Exception exception) {
                    // A transport failure becomes an "Error : ..." string rather than an
                    // exception, so onPostExecute receives it in stringResult like any other
                    // reply.
                    response = "Error : " + exception.toString();
                }
                stringResult = response.toString();

            } catch (Exception e) {
                // This outer catch covers failures before the call, such as the database query
                // itself.
                stringResult = "Error" + e.toString();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("FetchDataBase", "Step4  Yes");
            Log.e("FetchDatabse", "Result - " + stringResult);
            try{
                // Only the exact reply "SyncComplete" ends the sync. Anything else, including the
                // error strings built in doInBackground, goes to the JSON parser; on non-JSON text
                // the parser throws and the empty catch drops that pass without writing.
                if (stringResult.equals("SyncComplete")) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ISSYNCCOMPLETED","TRUE");
                    SQLiteDatabase SQLdb = new EngShalaSQL(mContext).getWritableDatabase();
                    // A null where clause updates every row of SYNCCHECK.
                    SQLdb.update("SYNCCHECK", contentValues, null, null);

                    // Dropping and recreating the table leaves OLDDATAUPDATED with exactly the one
                    // row inserted below.
                    SQLdb.execSQL("DROP TABLE IF EXISTS OLDDATAUPDATED");
                    SQLdb.execSQL("CREATE TABLE OLDDATAUPDATED (LASTUPDATETIME INTEGER); ");

                    contentValues = new ContentValues();
                    // Stored in whole seconds: 5432100 ms becomes "5432".
                    contentValues.put("LASTUPDATETIME",Long.toString(System.currentTimeMillis() / 1000));
                    Log.e("FetchDatabase", "Lastupdatetime" + System.currentTimeMillis() / 1000);

                    SQLdb.insert("OLDDATAUPDATED",null, contentValues);
                    SQLdb.close();
                } else {
                    JSONArray result_jArray = new JSONArray(stringResult);
                    InsertDatabaseValuesfromJSON(result_jArray);
                }
            }catch(Exception e){

            }
        }

        /**
         * Inserts one ITEMS row per JSON object, then decides from SYNCCHECK whether to fetch the
         * next batch or, on first run, hand over to MainActivity.
         */
        public void InsertDatabaseValuesfromJSON(JSONArray json_Array) {
            SQLiteDatabase SQLdb = new EngShalaSQL(mContext).getWritableDatabase();
            JSONObject json_data;
            for (int count = 0; count < json_Array.length(); count++) {
                try {
                    // Each row has its own try, so a row missing a key or holding a non-numeric
                    // server id is skipped while later rows are still inserted.
                    json_data = json_Array.getJSONObject(count);
                    ContentValues contentValues = new ContentValues();

                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Devnagri), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Devnagri)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Roman), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Roman)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_English), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_English)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_English_Explanation), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_English_Explanation)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Explanation), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Explanation)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Explanation_Roman), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Hindi_Explanation_Roman)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_1), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_1)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_2), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_2)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_3), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_3)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_4), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_4)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_5), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_Cat_5)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_ImageID), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_ImageID)));
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_ImageType), json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_ImageType)));
                    // Every new item starts as not a favorite, whatever the server sends.
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_IsFavorite), "No");
                    // Stored as an integer so that the next run's query can parse it back as the
                    // starting point.
                    contentValues.put(FetchColumnName.FetchTheName(mContext, R.string.Column_ServerID), Integer.parseInt(json_data.getString(FetchColumnName.FetchTheName(mContext, R.string.Column_ServerID))));
                    SQLdb.insert("ITEMS", null, contentValues);
                    Log.e("FetchDataBase", "Insert  Yes");
                } catch (Exception e) {

                }
            }

            Log.e("FetchDatabase", "Change  Notified");

            //Check if the Data is completely fetched from server // if not yet complete, fetches the database again
            String sql = "Select ISSYNCCOMPLETED from SYNCCHECK ";
            Cursor cursor = SQLdb.rawQuery(sql, null);
            if ((cursor.moveToFirst())) {
                String syncComplete = cursor.getString(0);
                Log.e("FetchDatabse", "SYNCCHECK -" + syncComplete);
                // FALSE with the first-run flag off means more batches are pending, so a fresh
                // task is started after this connection is closed; the new task reads the same
                // outer fields.
                if (syncComplete.equals("FALSE") && isitFirstTime== false) {
                    Log.e("FetchDatabse", "SYNCCHECK  MOVED");
                    cursor.close();
                    SQLdb.close();
                    GetDataTask getDataTask = new GetDataTask();
                    getDataTask.execute();
                } else {
                    cursor.close();
                    SQLdb.close();
                    // On first run the chain stops after one batch here and restarts through
                    // FetchAndInsertDatabase with false, which also flips the shared flag for any
                    // later task.
                    if(isitFirstTime==true) {
                        Log.e("FetchDatabse", "Came Here First Time : Yes- No Dtaabase");
                        // The cast fails unless the context is a SplashActivity; the exception is
                        // ignored and MainActivity is still started.
                        try{((SplashActivity)mContext).finish();} catch(Exception e){}
                        try {
                            Intent mainfirstIntent = new Intent(mContext, MainActivity.class);
                            // NEW_TASK allows the start from a context that is not an activity, or
                            // whose activity has just been finished.
                            mainfirstIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(mainfirstIntent);
                        }catch (Exception e){
                            Log.e("FetchDatabse", "Err -"+e.toString());
                        }
                        Log.e("FetchDatabse", "code called - after start activity");
                        FetchAndInsertDatabase(mContext,false);
                    }
                }
            }else{
                // An empty SYNCCHECK ends the chain without fetching again or opening
                // MainActivity.
                Log.e("FetchDatabse", "SYNCCHECK  NOT MOVED");
                cursor.close();
                SQLdb.close();
            }
        }
    }
}
