/*
 * Runs one sync pass as a chain of AsyncTasks, where each task's onPostExecute starts the next
 * step. GetDataTask pulls new ITEMS rows over SOAP in batches until the service replies
 * "SyncComplete", then updates the launcher badge. GetTagsData rebuilds TAGS, GetHelpData rebuilds
 * HELP, and SendWaitAnswer uploads unanswered ASK rows and stores one returned answer.
 * callOldDataUpdate may then start OldDataUpdateSync, which rewrites existing ITEMS rows and
 * resets the OLDDATAUPDATED time. A reply starting with "Error" stops the chain at that step.
 * recieveCount is the only state shared across steps; it totals the rows inserted by every batch
 * of one pass.
 */
package com.cytezo.engshala;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncAdapter extends AbstractThreadedSyncAdapter{

    /*
    *
    * Define a variable to contain a content resolver instance
    *
     */

    ContentResolver mContentResolver;
    String TAG="SyncAdapter";
    /**
     * Zeroed in onPerformSync and raised once for each array element that reaches the insert call
     * in InsertDatabaseValuesfromJSON. Its total across all batches is added to the stored badge
     * count when "SyncComplete" arrives, so it must not be reset between batches.
     */
    Integer recieveCount = 0;

    /**
     * Both constructors pass their flags straight to AbstractThreadedSyncAdapter and keep the
     * context's content resolver.
     */
    public SyncAdapter(Context context , boolean autoInitialize){
        super(context ,autoInitialize);
        /*
        * If your app uses a content resolver, get an instance from
        * method of context
        * */
        mContentResolver = context.getContentResolver();
    }

    /**
     * allowParallelSyncs is handed to the superclass, which decides whether several accounts may
     * sync at once.
     */
    public SyncAdapter( Context context , boolean autoInitialize , boolean allowParallelSyncs) {
        super(context , autoInitialize , allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }


    //This is function which is called by Android when ever it determines that there is syncing required.

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        /*
        * Do Network related task and updation in local content providers.
        * */
        recieveCount=0;
        // The method returns as soon as GetDataTask is started, so the rest of the pass runs on
        // AsyncTask threads and callbacks after onPerformSync has already returned. Nothing is
        // written into syncResult here.
        Log.e("Sync Started","Yes");
        Log.e("Step1","Yes");
        // First link of the chain; every later step is started from a previous step's
        // onPostExecute.
        new GetDataTask().execute();
    }

    /**
     * doInBackground leaves its outcome in the stringResult field and returns null, so
     * onPostExecute reads that field rather than its result parameter.
     */
    private class GetDataTask extends AsyncTask<String,Integer,String> {

        protected void onPreExecute(){
            super.onPreExecute();
            Log.e("Step2","Yes");
        }

        /**
         * Holds either the service reply text or text beginning with "Error", and onPostExecute
         * branches on that prefix.
         */
        String stringResult;
        @Override
        protected String doInBackground(String... params) {

            try{
                Log.e("Step3","Yes");
                // Opens the database only to find the highest server ID already stored. The ID is
                // sent to the service so it returns just the items after it.
                EngShalaSQL eSQL =new EngShalaSQL(getContext());
                SQLiteDatabase db = eSQL.getWritableDatabase();
                // Used when ITEMS has no rows or the stored value cannot be parsed as an int. For
                // example, an empty table makes the request carry "10000000".
                int lastServerID = 10000000;
                Cursor sCursor = null;
                // The column name is resolved through FetchColumnName on every use, so the query,
                // the getColumnIndex lookup and the inserts all name the same column.
                sCursor = db.rawQuery("Select  "+
                        FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)+
                        " from " +
                        "ITEMS " +
                        "Order By "+ FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID)+
                        " desc LIMIT 1", null);

                try {
                    // moveToFirst is false on an empty table, which keeps the default. A parse
                    // failure is caught just below and also keeps the default.
                    if (sCursor.moveToFirst()) {
                        lastServerID = Integer.parseInt(
                                sCursor.getString(
                                        sCursor.getColumnIndex(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID))));
                        Log.e("Cursor Moved","Yes It Moved");
                    }
                } catch (Exception e){
                    // Fall back to the default server ID
                }

                // The cursor and database are closed before the network call, so the database is
                // not held open during a request that may take up to the 60 second timeout.
                sCursor.close();
                db.close();



                //********************************<<< Method Place Data >>>**********************************
                final String SOAP_ACTION ="http://tempuri.org/GetJSONOfNewItems";
                // The method name and namespace must match the web service method. The SOAP action
                // above is the namespace followed by this name.
                final String METHOD_NAME="GetJSONOfNewItems";
                final String NAMESPACE="http://tempuri.org/";
                // Endpoint for the batch request; the other steps reach the server through
                // WebServices instead.
                final String SOAP_ADDRESS ="https://sync-host.example/Service/WebService.asmx";
                // The last server ID is sent as text, since the lastServerID parameter is
                // declared as a String.
                String lastServerIDText =lastServerID+"";

                // The parameter name must match the service method's parameter, and the value is
                // the decimal text of lastServerID.
                PropertyInfo lastServerIDInfo = new PropertyInfo();
                lastServerIDInfo.setName("lastServerID");
                lastServerIDInfo.setValue(lastServerIDText);
                lastServerIDInfo.setType(String.class);

                Log.e("lastServerID",lastServerIDText);

                SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
                Log.e("ss","dd");
                request.addProperty(lastServerIDInfo); //first parameter
                Log.e("ss","dd2");
                // SOAP 1.1 envelope; the dotNet flag below switches ksoap2 to the encoding an
                // ASP.NET .asmx service expects.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                Log.e("ss","dd3");
                envelope.dotNet = true;
                Log.e("ss","dd4");
                envelope.setOutputSoapObject(request);
                Log.e("ss","dd5");
                // 60000 ms gives the call a 60 second timeout.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS, 60000);
                Log.e("ss","dd6");
                androidHttpTransport.debug = true;
                Log.e("ss","dd7");
                Log.e("ss","dd8");
                Object response;
                try {
                    // Any transport or SOAP fault is caught below and becomes "Error : ...", which
                    // makes onPostExecute end the chain.
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    Log.e("ss","dd9");
                    // getResponse yields the single return value. A null value makes toString
                    // throw, and the outer catch then turns that into an Error string.
                    response = envelope.getResponse();
                    Log.e("ss","dd10");
                    androidHttpTransport.debug = true;
                    Log.e("ss","dd11");
                } catch (Exception e) {
                    response ="Error : "+e.toString();
                    Log.e("ss","dd12");
                }
                stringResult =  response.toString();
            } catch (Exception e) {
                // Also catches database failures from the ID lookup. Either way the text starts
                // with "Error", so the chain stops.
                stringResult = "Error"+e.toString();
                Log.e("ss","dd13");
            }

            // The return value is unused; the outcome travels through stringResult.
            return null;
        }

        /**
         * Runs after doInBackground and decides among three outcomes: stop on an error, finish
         * with the badge and tags on "SyncComplete", or store a JSON batch and fetch again.
         */
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            Log.e("Step4","Yes");
            Log.e("Result",stringResult);
            // Stopping here means tags, help text, waiting answers and old-data updates are all
            // skipped for this pass.
            if(stringResult.startsWith("Error")){
                // Stop the sync chain on error
            } else {



                try {

                    // "SyncComplete" is the only reply that moves the chain on to GetTagsData.
                    if (stringResult.equals("SyncComplete")) {


                        try {
                            Context context = getContext();
                            SharedPreferences sharedPreferences = context.getSharedPreferences("BadgeShared", Context.MODE_PRIVATE);
                            // The stored count accumulates across syncs. For example, a stored 3
                            // plus recieveCount 5 saves 8 and shows 8.
                            int mBadgeCount = sharedPreferences.getInt("BadgeCount", 0);
                            mBadgeCount = mBadgeCount + recieveCount;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("BadgeCount", mBadgeCount);
                            // commit writes synchronously, so the new count is on disk before the
                            // badge call.
                            editor.commit();

                            // When the total is 0, ShortcutBadger is not called at all.
                            if (mBadgeCount > 0) {
                                ShortcutBadger.applyCount(context.getApplicationContext(), mBadgeCount);
                            }
                            Log.e("SyncAdapter", "badge called");
                        } catch (Exception e) {
                            Log.e("SyncAdapter", "SharedPreferences badge error" + e.toString());
                        }


                        // Runs even when the badge block failed, because that failure is caught
                        // inside its own try.
                        new GetTagsData().execute();
                    } else {
                        // Any reply other than "SyncComplete" or an Error string must be a JSON
                        // array of item objects.
                        JSONArray jsonArray = new JSONArray(stringResult);
                        InsertDatabaseValuesfromJSON(jsonArray);
                        // Each batch starts a new GetDataTask, which reads the highest server ID
                        // again, now including the rows just inserted. Only a "SyncComplete" reply
                        // ends this loop. A reply that is not a JSON array throws into the catch
                        // below, and the chain stops there with the error logged.
                        new GetDataTask().execute();
                    }

                }catch (Exception e){
                    // Only logs, so a bad batch ends the chain at this point without reaching the
                    // tags step.
                    Log.e(TAG,"GetDataTask Error : "+e.toString());
                }


            }
        }


        /**
         * Called from onPostExecute, so these inserts run on the main thread. Each array element
         * becomes one new ITEMS row. Every listed key must be present, or getString throws for
         * that element, and the per-element catch skips just that row.
         */
        public void InsertDatabaseValuesfromJSON(JSONArray jarray){

            EngShalaSQL eSQL =new EngShalaSQL(getContext());
            SQLiteDatabase db = eSQL.getWritableDatabase();


            // The try sits inside the loop, so one bad element does not stop the rest of the
            // batch.
            for (int i = 0; i < jarray.length(); i++) {
                try {
                    JSONObject jObject = jarray.getJSONObject(i);
                    String Column_Hindi_Devnagri = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Devnagri));
                    String Column_Hindi_Roman = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Roman));
                    String Column_English = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_English));
                    String Column_English_Explanation = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_English_Explanation));
                    String Column_Hindi_Explanation = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation));
                    String Column_Hindi_Explanation_Roman = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation_Roman));
                    String Column_Cat_1 = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_1));
                    String Column_Cat_2 = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_2));
                    String Column_Cat_3 = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_3));
                    String Column_Cat_4 = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_4));
                    String Column_Cat_5 = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_5));
                    String Column_ImageID = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageID));
                    String Column_ImageType = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageType));
                    // Rows from the server always start as not favorite. OldDataUpdateSync later
                    // leaves this column untouched.
                    String Column_IsFavorite = "No";
                    // The next GetDataTask reads the largest of these values to choose where the
                    // following batch starts.
                    String Column_ServerID = jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID));


                    ContentValues cv = new ContentValues();
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Devnagri), Column_Hindi_Devnagri);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Roman), Column_Hindi_Roman);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_English), Column_English);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_English_Explanation), Column_English_Explanation);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation), Column_Hindi_Explanation);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Hindi_Explanation_Roman), Column_Hindi_Explanation_Roman);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_1), Column_Cat_1);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_2), Column_Cat_2);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_3), Column_Cat_3);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_4), Column_Cat_4);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_Cat_5), Column_Cat_5);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageID), Column_ImageID);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_ImageType), Column_ImageType);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_IsFavorite), Column_IsFavorite);
                    cv.put(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID), Column_ServerID);

                    db.insert("ITEMS",null,cv);
                    Log.e("Insert ","Yes");
                    // Counted after the insert call, and only for elements that got past every
                    // getString above.
                    recieveCount = recieveCount + 1;

                }catch (Exception e){

                }
            }
            // Closed once after the whole batch rather than per row.
            db.close();

        }
    }

    /**
     * Fetches the category list through WebServices.GetAllCategory and replaces the TAGS table
     * with it, then starts GetHelpData.
     */
    private class GetTagsData extends AsyncTask<String,Integer,String> {

        protected void onPreExecute(){
            super.onPreExecute();
            Log.e(TAG,"GetTagsData starts");
        }

        /**
         * Set in doInBackground to the service text, or to "Error ..." when the call throws.
         */
        String Jsonresult;

        @Override
        protected String doInBackground(String... params) {

            Log.e(TAG,"GetTagsData doin background ...");

            try {
                WebServices ws=new WebServices();
                Jsonresult =ws.GetAllCategory();

            } catch (Exception e) {
                Jsonresult="Error "+e.toString();
            }

            return null;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);


            // An Error result ends the chain here, so help text and waiting answers are not
            // processed in this pass.
            if(Jsonresult.startsWith("Error")){
                Log.e(TAG,"#####################");
                Log.e(TAG,"Error found in Do in Background : "+Jsonresult);
            }else{

                // "Empty Table" leaves the existing TAGS rows as they are but still continues to
                // the help step.
                if(Jsonresult.equalsIgnoreCase("Empty Table")){
                    Log.e(TAG,"GetTagsData return JSON"+Jsonresult);
                }else{
                    Log.e(TAG,"Inserting... Tags ");
                    //*******************************<< Insert Categories in db >>*******************************

                    EngShalaSQL  eSQL=new EngShalaSQL(getContext());
                    SQLiteDatabase db=eSQL.getWritableDatabase();
                    // The table is dropped and recreated on every successful fetch, so TAGS always
                    // mirrors the latest list. If parsing fails below, it is left empty or only
                    // partly filled.
                    db.execSQL("DROP TABLE IF EXISTS TAGS");
                    db.execSQL("CREATE TABLE TAGS ( _ID INTEGER PRIMARY KEY AUTOINCREMENT , "+
                            "SERVERCATSRNO INTEGER , "+
                            "TAGNAME TEXT, "+
                            "HINDI TEXT, "+
                            "ENGLISH TEXT ) ;");
                    //*************Getting Json Value
                    try{
                        // Each element needs CatSrNo, CatName, CatHindi and CatEng. A missing key
                        // throws out of the whole loop, so later elements are not inserted.
                        JSONArray jarray = new JSONArray(Jsonresult);
                        for(int i=0 ; i<jarray.length() ;i++){
                            JSONObject jObject = jarray.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put("SERVERCATSRNO", jObject.getString("CatSrNo"));
                            cv.put("TAGNAME", jObject.getString("CatName"));
                            cv.put("HINDI", jObject.getString("CatHindi"));
                            cv.put("ENGLISH", jObject.getString("CatEng"));
                            db.insert("TAGS",null,cv);
                        }
                        Log.e(TAG,"Tags Inserted  ");
                    }catch (Exception e){
                        Log.e(TAG,"Error in Inserting... Tags : "+e.toString());
                    }finally {
                        // Closed in finally, so the handle is released even when parsing fails.
                        db.close();
                    }
                }

                // Reached after both the "Empty Table" and the inserted cases, but not after an
                // error.
                new GetHelpData().execute();
            }

        }

    }

    /**
     * Fetches the help text through WebServices.GetHelp and stores it as the only row of HELP,
     * then starts SendWaitAnswer.
     */
    private class GetHelpData extends AsyncTask<String,Integer,String> {

        protected void onPreExecute(){
            super.onPreExecute();
            Log.e(TAG,"GetHelpData Async Starts");
        }

        /**
         * Starts empty, so a successful call that returns nothing still takes the insert branch.
         */
        String helpText = "";
        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG,"GetHelpData Async doInBackground");

            try {

                WebServices ws = new WebServices();
                helpText = ws.GetHelp();

            } catch (Exception e) {
                Log.e(TAG,"GetHelpData Async doInBackground Error "+e.toString());
                helpText = "Error "+e.toString();
            }

            return null;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            Log.e(TAG,"GetHelpData Async End");

            // An Error result ends the chain before answers are sent.
            if(helpText.startsWith("Error")){
                Log.e(TAG,"retun data is "+helpText);
            }else{
                Log.e(TAG,"Inserting.. Help text ");
                //****************<< Insert Help Text...>> ******************

                EngShalaSQL  eSQL=new EngShalaSQL(getContext());
                // SendWaitAnswer is started after this try/finally completes, so it runs whether
                // or not the HELP insert succeeded.
                SQLiteDatabase db=eSQL.getWritableDatabase();
                try {
                    // Dropping and recreating keeps HELP at exactly one row holding the newest
                    // text.
                    db.execSQL("DROP TABLE IF EXISTS HELP");
                    db.execSQL("CREATE TABLE HELP (HELPTEXT TEXT) ");

                    ContentValues cv = new ContentValues();
                    cv.put("HELPTEXT", helpText);
                    db.insert("HELP",null,cv);
                    Log.e(TAG,"Inserted HELP text : "+helpText);
                    Log.e(TAG,"HELP Text Inserted  ");
                }catch (Exception e){
                    Log.e(TAG,"Error in Inserting... HELP text : "+e.toString());
                }finally {
                    db.close();
                }
                //*************************************************************<Call For Sending Waiting ans to live server >

                new SendWaitAnswer().execute();
            }
        }


    }
     /**
      * Reads this device's ID, packs every ASK row that has no ANSWER into one delimited string,
      * and sends it through InsertAskBySync. The reply may carry one answer, which is written back
      * into ASK before callOldDataUpdate runs.
      */
     private class SendWaitAnswer extends AsyncTask<String,Integer,String> {

        protected void onPreExecute(){
            super.onPreExecute();
            Log.e(TAG,"SendWaitAnswer Called");
        }

        /**
         * sendResult stays "" when doInBackground returns early. onPostExecute then treats it as a
         * non-error, non-"Nodatafound" reply.
         */
        String sendString = "", sendResult = "",DeviceID="";
        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG,"SendWaitAnswer doInBackground called");
            //****************<< SendWaitAnswer >> ******************

            EngShalaSQL  eSQL=new EngShalaSQL(getContext());
            SQLiteDatabase db=eSQL.getWritableDatabase();
            //<<<< Get Device ID >>>>

            String queryt = "SELECT DEVICEID FROM REGISTRATION";
            Cursor  tcursor = null;
            tcursor=db.rawQuery(queryt, null);
            // With no REGISTRATION row, DeviceID stays "" and the upload still runs. With an empty
            // stored ID, the method returns early. sendResult stays "", its JSON parse fails and
            // is logged, and callOldDataUpdate still runs.
            if(tcursor.moveToFirst()){
                String deviceIdReg = tcursor.getString(0);
                if(!deviceIdReg.isEmpty()){
                    DeviceID = deviceIdReg;
                }else{
                    tcursor.close();
                    db.close();
                    return null;
                }
            }
            tcursor.close();

            // Every ASK row is read, but only those whose ANSWER is null are packed.
            String Recquery = "SELECT * FROM ASK ORDER BY ANSWERTIME DESC";
            Cursor resultCursor = null;
            resultCursor=db.rawQuery(Recquery,null);
            if(resultCursor.moveToFirst()){

                do {
                    String AnsStr=resultCursor.getString(resultCursor.getColumnIndex("ANSWER"));
                    // Each record is UNIQUEID, ASK text and device ID joined by _SMALLSEP_ and
                    // ended by _LONGSEP_. For example, row u1 asking q from device d adds
                    // "u1_SMALLSEP_q_SMALLSEP_d_LONGSEP_".
                    if(AnsStr==null){
                        sendString += resultCursor.getString(resultCursor.getColumnIndex("UNIQUEID"))+"_SMALLSEP_";
                        sendString += resultCursor.getString(resultCursor.getColumnIndex("ASK"))+"_SMALLSEP_";
                        sendString += DeviceID+"_LONGSEP_";
                    }

                }while (resultCursor.moveToNext());
                //*************** sending Data to live server...
                try {
                    // Sent whenever ASK has at least one row, even if every row was already
                    // answered and sendString is still "".
                    WebServices ws = new WebServices();
                    sendResult = ws.InsertAskBySync(sendString);
                } catch (Exception e) {
                    sendResult = "Error : "+e.toString();
                }

            }else{
                // An empty ASK table yields an Error string, which stops the chain before
                // callOldDataUpdate.
                sendResult = "Error : Cursor not move because values not found !";
            }

            resultCursor.close();
            db.close();

            return null;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);
            Log.e(TAG,"SendWaitAnswer Called Finished");
            Log.e(TAG,"SendWaitAnswer "+sendResult);
            // Error replies end the chain here, so old-data updates do not run in this pass.
            if(sendResult.startsWith("Error")){
                Log.e(TAG,"Unable to send Waiting answer to live server");
                Log.e(TAG,"Error is "+sendResult);

            }else{

                // "Nodatafound" stores nothing but still falls through to callOldDataUpdate.
                if(sendResult.equals("Nodatafound")){
                    // No answer to store
                }else{

                    try {
                        // Only the first array element is read, so at most one answer is stored
                        // per sync.
                        JSONArray jarray = new JSONArray(sendResult);
                        JSONObject jObject = jarray.getJSONObject(0);
                        String getAnsStr = jObject.getString("AskAns");
                        String getId = jObject.getString("AskUnique");
                        Log.e(TAG,"AskAns recived  "+getAnsStr);
                        Log.e(TAG,"AskUnique recived  "+getId);
                        // Writes the answer onto the ASK row with this UNIQUEID. That row then has
                        // a non-null ANSWER and is left out of later uploads.
                        InsertInAsk(getAnsStr,getId);
                        Log.e(TAG,"GetAnswer Inserted  ");

                    }catch (Exception e){
                        Log.e(TAG,"SendWaitAnswer Error in Inserting... : "+e.toString());
                    }


                    // Logged after the catch, so it also appears when the reply could not be
                    // parsed.
                    Log.e(TAG,"Success : Waiting answer sent to live server");
                }

                // Runs after every non-error reply, including parse failures and "Nodatafound".
                callOldDataUpdate();
            }
        }

    }
    /**
     * Sends the stored LASTUPDATETIME to GetOldDataUpdates and applies the returned changes to
     * existing ITEMS rows by server ID. When the reply parses as an array, it then records the
     * current time.
     */
    private class OldDataUpdateSync extends AsyncTask<String,Integer,String> {

        protected void onPreExecute(){
            super.onPreExecute();
            Log.e(TAG,"OldDataUpdateSync starts");
        }

        /**
         * Kept when OLDDATAUPDATED has no row, and onPostExecute then changes nothing.
         */
        String Jsonresult = "NoUpdation";

        @Override
        protected String doInBackground(String... params) {

            EngShalaSQL eSQL = new EngShalaSQL(getContext());
            SQLiteDatabase db = eSQL.getReadableDatabase();
            Cursor sCursor = null;
            // Only the first row is used, since the table is recreated with a single row after
            // each applied update.
            sCursor = db.rawQuery("Select LASTUPDATETIME from OLDDATAUPDATED ", null);
            if (sCursor.moveToFirst()) {
                String syncCheck = sCursor.getString(0);
                Log.e(TAG,"OldDataUpdateSync sCursor Moved"+syncCheck);

                try {
                    WebServices ws = new WebServices();
                    // The stored time goes to the service as text, exactly as read from the table.
                    Jsonresult = ws.GetOldDataUpdates(syncCheck);
                    Log.e(TAG,"OldDataUpdateSync  WebService Result : "+Jsonresult);
                    Log.e(TAG,"OldDataUpdateSync  WebService syncCheck : "+syncCheck);
                } catch (Exception e) {
                    // This Error text is not equal to "NoUpdation", so onPostExecute tries to
                    // parse it. The JSONException is logged and the stored time is not moved
                    // forward.
                    Jsonresult = "Error "+e.toString();
                    sCursor.close();
                    db.close();
                    return null;
                }

            }else {
                Log.e(TAG, "OldDataUpdateSync sCursor not Moved");
            }

            sCursor.close();
            db.close();


            return null;
        }

        /**
         * Runs on the main thread and opens a writable database even when there is nothing to
         * apply.
         */
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            EngShalaSQL  eSQL=new EngShalaSQL(getContext());
            SQLiteDatabase db=eSQL.getWritableDatabase();

            if (!Jsonresult.equals("NoUpdation")){

                try {
                    JSONArray jarray = new JSONArray(Jsonresult);
                    for (int i = 0; i < jarray.length(); i++) {
                        try {


                            // Each element updates the ITEMS row with the matching server ID, and
                            // an ID with no row changes nothing. IsFavorite is not in the values,
                            // so the user's favorites survive the update.
                            JSONObject jObject = jarray.getJSONObject(i);
                            String Column_Hindi_Devnagri = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Devnagri));
                            String Column_Hindi_Roman = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Roman));
                            String Column_English = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_English));
                            String Column_English_Explanation = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_English_Explanation));
                            String Column_Hindi_Explanation = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation));
                            String Column_Hindi_Explanation_Roman = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation_Roman));
                            String Column_Cat_1 = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_1));
                            String Column_Cat_2 = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_2));
                            String Column_Cat_3 = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_3));
                            String Column_Cat_4 = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_4));
                            String Column_Cat_5 = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_5));
                            String Column_ImageID = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageID));
                            String Column_ImageType = jObject.getString(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageType));

                            ContentValues cv = new ContentValues();
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Devnagri), Column_Hindi_Devnagri);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Roman), Column_Hindi_Roman);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_English), Column_English);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_English_Explanation), Column_English_Explanation);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation), Column_Hindi_Explanation);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Hindi_Explanation_Roman), Column_Hindi_Explanation_Roman);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_1), Column_Cat_1);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_2), Column_Cat_2);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_3), Column_Cat_3);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_4), Column_Cat_4);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_Cat_5), Column_Cat_5);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageID), Column_ImageID);
                            cv.put(FetchColumnName.FetchTheName(getContext(), R.string.Column_ImageType), Column_ImageType);
                            // Reads the literal key ServerID. If it is missing, this throws and
                            // the element is skipped before its update.
                            Log.e("OldDataUpdateSync", " Insert Server ID : "+jObject.getString("ServerID"));
                            // The server ID is bound as a ? argument rather than joined into the
                            // where clause.
                            db.update("ITEMS",cv, FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID) + " = ?",new String[] {jObject.getString(FetchColumnName.FetchTheName(getContext(),R.string.Column_ServerID))} );
                            Log.e("OldDataUpdateSync","Insert  : Yes");

                        }catch (Exception e){
                            Log.e("OldDataUpdateSync","Insert Error "+e.toString());
                        }
                    }


                    //**************** Update Last Time Of OLD Data Time Stamp

                    db.execSQL("DROP TABLE IF EXISTS OLDDATAUPDATED");
                    // Reached only when the reply parsed as an array, even if some elements
                    // failed. The table is recreated, so it always holds exactly one time.
                    db.execSQL("CREATE TABLE OLDDATAUPDATED (LASTUPDATETIME INTEGER); ");
                    ContentValues cv = new ContentValues();
                    // Unix seconds are whole milliseconds divided by 1000; for example, 1234567 ms
                    // becomes 1234.
                    long unixTimestamp = System.currentTimeMillis() / 1000L;


                    // Stored as digit text, which SQLite's INTEGER affinity keeps as an integer
                    // value.
                    cv.put("LASTUPDATETIME", Long.toString(unixTimestamp));
                    Log.e("FetchDatabase", "Lastupdatetime" + unixTimestamp);
                    db.insert("OLDDATAUPDATED", null, cv);

                }catch (JSONException e){
                    // Only a JSONException from the array parse or the timestamp block lands here;
                    // per-element errors are caught inside the loop.
                    Log.e(TAG,"Error in Inserting... OldDataUpdateSync : "+e.toString());
                }

            }

            db.close();
        }
    }

    /**
     * Called from SendWaitAnswer.onPostExecute on the main thread. It reads the first SYNCCHECK
     * row and starts OldDataUpdateSync unless ISSYNCCOMPLETED says FALSE. With no row, nothing
     * starts.
     */
    private void callOldDataUpdate(){
        EngShalaSQL eSQL = new EngShalaSQL(getContext());
        SQLiteDatabase db = eSQL.getReadableDatabase();


        Cursor sCursor = null;
        sCursor = db.rawQuery("Select ISSYNCCOMPLETED from SYNCCHECK ", null);
        if (sCursor.moveToFirst()) {

            String syncCheck = sCursor.getString(0);
            Log.e(TAG,"sCursor "+syncCheck);
            // Trimmed and case-insensitive, so " false " also blocks the update, while any other
            // value starts it.
            if(syncCheck.trim().equalsIgnoreCase("FALSE")){
                Log.e(TAG,"sCursor is in IF");
            }else {
                Log.e(TAG,"sCursor is in Else");
                new OldDataUpdateSync().execute();
            }
        }
        sCursor.close();
        db.close();

    }

    /*************************<< Store received answer in Ask >>*************************/
    private void InsertInAsk(String Answer,String Unique) {
        // Sets ANSWER and ANSWERTIME on the ASK row whose UNIQUEID matches. A missing row updates
        // nothing, and any failure is only logged.
        Log.i(TAG, "InsertInAsk Called: ");
        EngShalaSQL  eSQL=new EngShalaSQL(getContext());
        SQLiteDatabase db=eSQL.getReadableDatabase();
        try {
            // Epoch milliseconds do not depend on the calendar's time zone, so GMT here gives the
            // same value as System.currentTimeMillis.
            long timeStamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
            ContentValues cv = new ContentValues();
            cv.put("ANSWER", Answer);
            cv.put("ANSWERTIME", timeStamp);
            // ANSWERTIME is what SendWaitAnswer orders by, newest first.
            db.update("ASK",cv, "UNIQUEID = ?",new String[] {Unique});
        } catch (Exception e) {
            Log.i(TAG, "InsertInAsk Called: Error "+e.toString());
        }finally {
            db.close();
        }
    }
}
