/*
 * Shows the help screen: it sets the action bar title to "Help", then fills the text view from the
 * local HELP table, rendering the stored text as HTML, or shows "Coming Soon !" when the table is
 * empty.
 */
package com.cytezo.engshala;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpFragment extends Fragment {

    String TAG="HelpFragment";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public HelpFragment() {
        // Required empty public constructor
    }

    /**
     * The casts require the host to be an AppCompatActivity with a support action bar; the title
     * is set again on each view creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Help");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);
        View rootview= inflater.inflate(R.layout.fragment_help, container, false);

        TextView tvHelpText=(TextView)rootview.findViewById(R.id.helpText);

        SQLiteDatabase SQLdb = new EngShalaSQL(getContext()).getWritableDatabase();
        Cursor cursor = SQLdb.rawQuery("Select * from HELP",null);
        if (cursor.moveToFirst()) {
            // Only the first column of the first row is used; any further rows are ignored.
            String dataReturned = cursor.getString(0);
            tvHelpText.setText(Html.fromHtml(dataReturned));
            Log.e(TAG, "Cursor moved");
            Log.e(TAG, "Cursor data "+dataReturned);
        }
        else {
            tvHelpText.setText("Coming Soon !");
            Log.e(TAG, "Cursor not moved");
        }
        // The text is already copied into the TextView, so the cursor and database can be closed
        // before the view is returned.
        cursor.close();
        SQLdb.close();

        return rootview;
    }

}
