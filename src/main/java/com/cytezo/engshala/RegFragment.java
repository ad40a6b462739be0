/*
 * Shows a registration form, validates the name, email and mobile fields on each button tap, and
 * then reads the phone's device ID and submits all four values through WebServices on a background
 * task. The click handler stores the entered strings and the device ID in fragment fields, and
 * InsertRegistration reads them on its worker thread and again after the reply arrives. Only the
 * reply "1" counts as success: the form is locked, the device ID is written to the local
 * REGISTRATION table, MainActivity hides its registration menu, and the app may move on to
 * AskFragment. Any other reply re-enables the button so the user can retry.
 */
package com.cytezo.engshala;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegFragment extends Fragment {
    Button regButton;
    /**
     * These fields are set by the click handler and read later by InsertRegistration, so they
     * always hold the values from the most recent tap that passed validation.
     */
    String nameText, emailText, mobileText, DeviceID;
    EditText nameEditText, emailEditText, mobileEditText;

    public RegFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Registration");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setIcon(null);

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_reg, container, false);

        //Show Keyboard
        EditText name = (EditText) rootView.findViewById(R.id.editText);
        // Focus goes to the name field and the keyboard is forced open; onPause closes it again
        // when the page changes.
        name.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // Registration Button Listiner
        regButton = (Button) rootView.findViewById(R.id.regButton);
        regButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check runs on its own instead of stopping at the first failure, so every
                // invalid field shows its error after one tap.
                Boolean allValidated = true;
                nameEditText = (EditText) rootView.findViewById(R.id.editText);
                emailEditText = (EditText) rootView.findViewById(R.id.editText2);
                mobileEditText = (EditText) rootView.findViewById(R.id.mobileText);

                nameText = nameEditText.getText().toString();
                emailText = emailEditText.getText().toString();
                mobileText = mobileEditText.getText().toString();

                // Name Edit Text Validation
                if (isValidEditText(nameText) == false) {
                    nameEditText.setError("Enter Name !");
                    allValidated = false;
                }

                // Email Edit Text Validation
                if (isValidEmail(emailText) == false) {
                    emailEditText.setError("Invalid Email !");
                    allValidated = false;
                }

                // Mobile/Phone Edit Text Validation
                if (isValidMobile(mobileText) == false) {
                    mobileEditText.setError("Invalid Mobile !");
                    allValidated = false;
                }

                if (allValidated == true) {
                    try {
                        // The device ID is read only after all fields pass. If reading it throws,
                        // a toast is shown and no request is started.
                        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        DeviceID = telephonyManager.getDeviceId();

                        Log.e("RegFragemtn", "##### Device ID " + DeviceID);
                        InsertRegistration ir = new InsertRegistration();
                        ir.execute();

                    } catch (Exception e) {
                        Log.e("RegFragment", "#### Error :" + e.toString());
                        Toast.makeText(getContext(), "Unable to read device ID, please try again.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Runs in three steps: onPreExecute on the UI thread, doInBackground on a worker thread for
     * the network call, then onPostExecute back on the UI thread. The reply is passed between them
     * through jsonResult.
     */
    private class InsertRegistration extends AsyncTask<String, Integer, String> {
        /**
         * doInBackground returns null, so onPostExecute ignores its parameter and reads this field
         * instead.
         */
        String jsonResult;
        // Taken at the tap, since the fragment may be detached when the reply comes.
        final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("RegFragment", " InsertRegistration onPreExecute");
            // Disabling the button stops a second submission while one is still running. Only the
            // failure path turns it back on.
            regButton.setEnabled(false);

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("RegFragment", " InsertRegistration doInBackground");

            try {
                WebServices ws = new WebServices();
                jsonResult = ws.InsertRegistration(nameText, emailText, mobileText, DeviceID);
            } catch (Exception e) {
                // The "Error" prefix marks a failed call; onPostExecute re-enables the button for
                // any reply but "1".
                jsonResult = "Error" + e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);

            // Any reply other than "1" takes this branch, including the "Error…" text stored when
            // the call throws.
            if (!jsonResult.equals("1")) {
                Log.e("RegFragment", "#####################");
                Log.e("RegFragment", "InsertRegistration Error in doInBackground ##" + jsonResult);
                regButton.setEnabled(true);
                Toast.makeText(context, "Unable to conatct server, please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the reply "1" counts as success.
            if (jsonResult.equals("1")) {
                Log.e("RegFragment", "InsertRegistration : Value Inserted ! - " + jsonResult);

                Toast.makeText(context, "Registration details submitted successfully.", Toast.LENGTH_LONG).show();

                //Disable Edit Text
                nameEditText.setEnabled(false);
                emailEditText.setEnabled(false);
                mobileEditText.setEnabled(false);

                // DB Entry
                EngShalaSQL engShalaSQL = new EngShalaSQL(context);
                SQLiteDatabase db = engShalaSQL.getWritableDatabase();

                // An update with a null where clause changes every existing row of REGISTRATION.
                // No row is inserted, so an empty table stays empty.
                ContentValues values = new ContentValues();
                values.put("DEVICEID", DeviceID);
                db.update("REGISTRATION", values, null, null);

                db.close();

                // The fragment may be detached by the time the reply arrives. In that case
                // getActivity() returns null and the menu update is skipped.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).checkMenu = true;
                    ((MainActivity) getActivity()).hideRegMenu();
                }

                try {
                    // If the arguments are missing or have no "PreviousFragment" key, the
                    // exception is swallowed and the form stays on screen. With the value "Ask",
                    // AskFragment replaces the container and is added to the back stack, so
                    // pressing back returns here.
                    if (getArguments().getString("PreviousFragment").equals("Ask")) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, new AskFragment(),"Ask_Fragment");
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){}

            }
        }
    }

    /*
    * This method is used to hide keyboard while changing page
    * */
    @Override
    public void onPause() {
        // The keyboard is hidden before the superclass call, which balances the forced show in
        // onCreateView.
        hideKeyBoard();
        super.onPause();
    }

    protected void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token is used, so the keyboard is hidden whichever field has
        // focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    // Check for Valid Email
    private boolean isValidEmail(String email) {
        if (email.isEmpty() || email.equals(null))
            return false;
        String pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }


    // Check for valid Text
    private boolean isValidEditText(String target) {
        // Trimming first means a name made only of spaces is rejected as empty.
        target = target.trim();
        if (target.isEmpty() || target.equals(null))
            return false;
        if (target.length() < 1)
            return false;
        return true;
    }

    // Check for valid phone
    private boolean isValidMobile(String phone) {
        phone = phone.trim();
        if (phone.isEmpty() || phone.equals(null))
            return false;
        // Only lengths 10 to 13 after trimming are accepted. For example, "9876543210" (10
        // characters) returns true at the next check, and "+919876543210" (13 characters) passes
        // because it starts with "+91". "09876543210" (11 characters, no "+91") returns false.
        if (phone.length() < 10 || phone.length() > 13)
            return false;
        if (phone.length() <= 10)
            return true;
        if (phone.startsWith("+91"))
            return true;
        return false;
    }
}
