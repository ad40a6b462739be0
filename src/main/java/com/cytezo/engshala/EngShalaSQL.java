/*
 * Creates and opens the app's local SQLite database "engshaladb" at version 1 through
 * SQLiteOpenHelper. onCreate runs only when the database file does not yet exist. It builds every
 * table and seeds the single-row SYNCCHECK, REGISTRATION and GCM tables that other code later
 * reads. The ITEMS column names come from string resources through the stored context, and
 * onUpgrade does nothing.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EngShalaSQL extends SQLiteOpenHelper {

    private static final String DB_NAME = "engshaladb";
    /**
     * Raising this calls onUpgrade, which is empty, so existing installs would keep the old
     * schema.
     */
    private static  final int DB_VERSION = 1;
    /**
     * Needed only while onCreate resolves the ITEMS column names.
     */
    Context mContext;

    EngShalaSQL(Context context) {

        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }


    //This method is called by system if database does not exist
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("EngShalaSQL", "Oncreate Called");
        // Each column name is a string resource looked up at creation time, so changing a resource
        // renames the column only in databases created afterwards.
        db.execSQL("CREATE TABLE ITEMS ("
                      +  FetchColumnName(R.string.Column_ID)                        +" INTEGER PRIMARY KEY AUTOINCREMENT,"
                      +  FetchColumnName(R.string.Column_Hindi_Devnagri)            +" TEXT,"
                      +  FetchColumnName(R.string.Column_Hindi_Roman)               +" TEXT,"
                      +  FetchColumnName(R.string.Column_English)                   +" TEXT,"
                      +  FetchColumnName(R.string.Column_English_Explanation)       +" TEXT,"
                      +  FetchColumnName(R.string.Column_Hindi_Explanation)         +" TEXT,"
                      +  FetchColumnName(R.string.Column_Hindi_Explanation_Roman)    +" TEXT,"
                      +  FetchColumnName(R.string.Column_Cat_1)                      +" TEXT,"
                      +  FetchColumnName(R.string.Column_Cat_2)                      +" TEXT,"
                      +  FetchColumnName(R.string.Column_Cat_3)                      +" TEXT,"
                      +  FetchColumnName(R.string.Column_Cat_4)                      +" TEXT,"
                      +  FetchColumnName(R.string.Column_Cat_5)                      +" TEXT,"
                      +  FetchColumnName(R.string.Column_ImageID)                   +" TEXT,"
                      +  FetchColumnName(R.string.Column_IsFavorite)                   +" TEXT,"
                      +  FetchColumnName(R.string.Column_ImageType)                   +" TEXT,"
                      +  FetchColumnName(R.string.Column_ServerID)                   +" INTEGER);");

         // SYNCCHECK holds one row that starts as "FALSE".
         db.execSQL("CREATE TABLE SYNCCHECK ( ISSYNCCOMPLETED TEXT );");

        ContentValues sync_values = new ContentValues();
        sync_values.put("ISSYNCCOMPLETED","FALSE");
        db.insert("SYNCCHECK",null,sync_values);

        db.execSQL("CREATE TABLE REGISTRATION ( DEVICEID TEXT );");
        ContentValues registration_values = new ContentValues();
        // The empty DEVICEID is the not-registered marker that the Ask and Feedback screens test
        // with isEmpty().
        registration_values.put("DEVICEID","");
        db.insert("REGISTRATION",null,registration_values);

        db.execSQL( "CREATE TABLE NOTIFICATIONS ( _ID INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "TITLE TEXT,  MESSAGE TEXT, " +
                "TIMERECEIVED INTEGER " +
                ");");


        db.execSQL("CREATE TABLE GCM ( REGID TEXT );");
        ContentValues gcm_values = new ContentValues();
        // GCM likewise starts with one row holding an empty REGID.
        gcm_values.put("REGID","");
        db.insert("GCM",null,gcm_values);


        //------------------TagTable---------------------------------
        db.execSQL("CREATE TABLE TAGS ( _ID INTEGER PRIMARY KEY AUTOINCREMENT , SERVERCATSRNO INTEGER , TAGNAME TEXT, HINDI TEXT, ENGLISH TEXT ) ;");


        // UNIQUEID, ASKTIME and ANSWERTIME hold epoch milliseconds; ANSWER and ANSWERTIME stay
        // null until an answer is stored.
        db.execSQL("CREATE TABLE ASK ( _ID INTEGER PRIMARY KEY AUTOINCREMENT , UNIQUEID INTEGER, ASK TEXT , ASKTIME INTEGER, ANSWER TEXT, ANSWERTIME INTEGER ); ");

        db.execSQL("CREATE TABLE HELP (HELPTEXT TEXT) ");

    }


    /**
     * Resolves a string resource id through mContext to get an ITEMS column name.
     */
    private String FetchColumnName(int resourceid)
    {
        return mContext.getResources().getString(resourceid);
    }


    /**
     * No migration is done for any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
