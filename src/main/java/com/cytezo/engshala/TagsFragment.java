/*
 * Lists every row of the local TAGS table as a tappable row and offers two follow-ups for each
 * tag. onCreateView reads all rows once, copies each row's name and help text into final locals,
 * and hands them to click listeners before the cursor and database are closed. A row tap passes
 * the tag name to a separate activity through an Intent. A tap on the help icon packs the name and
 * both help texts into a Bundle that the nested dialog fragment reads back under the same keys.
 */
package com.cytezo.engshala;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TagsFragment extends Fragment {

    String TAG = "NotificationsActivity";
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * The host activity must be an AppCompatActivity with a support action bar, because the cast
     * and the title calls would otherwise throw before any view is built.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Tags");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.fragment_tags, container, false);
        // define all components
        LinearLayout cardHolder = (LinearLayout)rootView.findViewById(R.id.showMyTags);
        EngShalaSQL tagsSql = new EngShalaSQL(getActivity());
        SQLiteDatabase tagsDB = tagsSql.getWritableDatabase();
        // All columns are selected, and TAGNAME, ENGLISH and HINDI are then looked up by name, so
        // the query does not depend on column order.
        Cursor cursor = tagsDB.rawQuery("SELECT * FROM TAGS", null);

        // one row per tag, or a placeholder text when the table is empty
        if(cursor.moveToFirst()){
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row, and testing moveToNext first would skip that row.
            do{
                // A fresh row is inflated each time, with container used only for layout
                // parameters; the row is attached to cardHolder at the end of the loop.
                final View v = inflater.inflate(R.layout.tag_help_layout,container,false);
                final TextView tagTextView = (TextView)v.findViewById(R.id.tagText);
                tagTextView.setText(cursor.getString(cursor.getColumnIndex("TAGNAME")));
                ImageView helpImage = (ImageView)v.findViewById(R.id.tagHelpImage);
                // The help texts are copied out now because the cursor is closed before any click
                // can run, so the listeners cannot read it later.
                final String english = cursor.getString(cursor.getColumnIndex("ENGLISH"));
                final String hindi = cursor.getString(cursor.getColumnIndex("HINDI"));
                helpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name is read back from the TextView, which holds the TAGNAME value
                        // set above.
                        ShowDialog(tagTextView.getText().toString(),hindi,english);
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallSingleTagActivity(tagTextView.getText().toString());
                    }
                });
                cardHolder.addView(v);
            }while(cursor.moveToNext());
        }else{
            // This branch runs only when the table has no rows, and the placeholder keeps the list
            // area from showing blank.
            Log.e("TagsFragment","Data Not Available in Tags table");
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText("No tags available");
            cardHolder.addView(textView);
        }
        // Closing the cursor and database here is possible because every listener already holds
        // plain strings.
        cursor.close();
        tagsDB.close();
        return  rootView;
    }
    /**
     * The Bundle keys must match the ones customDialogFragment reads. The framework
     * FragmentManager is used because the dialog extends android.app.DialogFragment, not the
     * support class.
     */
    public void ShowDialog(String tagName, String tagHindi, String tagEng){
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Bundle tagsHelp = new Bundle();
        tagsHelp.putString("tagName",tagName);
        tagsHelp.putString("tagHindi",tagHindi);
        tagsHelp.putString("tagEng",tagEng);


        customDialogFragment helpDialog = new customDialogFragment();
        helpDialog.setArguments(tagsHelp);
        // show commits the supplied transaction itself, so the fade transition set above applies
        // and no separate commit is needed.
        helpDialog.show(transaction,"CustomDialog");
        //Display the dialog
    }
    public void CallSingleTagActivity(String tagName){
        Intent singleTag = new Intent(getActivity(), SingleTagActivity.class);
        // SingleTagActivity receives only the tag name under the "tagName" extra.
        singleTag.putExtra("tagName", tagName);
        startActivity(singleTag);
    }
    /**
     * Being a static nested class with a no-argument constructor lets the framework re-create the
     * dialog, and its texts come back through setArguments rather than through fields.
     */
    public static class customDialogFragment extends DialogFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // setStyle has to run in onCreate, before the dialog window is created, or it has no
            // effect.
            super.onCreate(savedInstanceState);
            // set the style of the dialog fragment
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Pop);
        }
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // load the pop up layout
            View rootView = inflater.inflate(R.layout.taghelp_pop_layout, container, false);

            // Arguments are expected to come from ShowDialog; a dialog shown without them would
            // fail on the first getString call.
            Bundle args = getArguments();
            TextView tagName = (TextView)rootView.findViewById(R.id.tagName);
            tagName.setText(args.getString("tagName"));
            TextView tagHindi = (TextView)rootView.findViewById(R.id.hindiHelpText);
            tagHindi.setText(args.getString("tagHindi"));
            TextView tagEng = (TextView)rootView.findViewById(R.id.englishHelpText);
            tagEng.setText(args.getString("tagEng"));

            // click listener of close button
            RelativeLayout closeButton
                    = (RelativeLayout) rootView.findViewById(R.id.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return rootView;
        }
    }
}
