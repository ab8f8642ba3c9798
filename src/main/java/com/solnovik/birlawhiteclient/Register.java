/*
 * Collects or edits the user's name, email, society and address and sends them with the mobile
 * number to the server. When preferences already hold LoggedIn, the fields are pre-filled from
 * storage and the stored number replaces the one from the intent. RegisterMe validates the input,
 * copies it into fields and starts SaveInfo. SaveInfo's reply decides whether RegistrationDone
 * stores the details and opens the home screen. The From extra chooses where back leads: "M", the
 * default, goes to mobile entry and any other value goes home.
 */
package com.solnovik.birlawhiteclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    Button btnRegister;
    TextView txtName,txtEmail,txtAddress,txtSociety;
    String Name,Email,Address,Society;
    String MobileNo;
    String PREFS_NAME = "";
    /**
     * Stays "M" unless the intent carries a From extra; Intro sends "I".
     */
    String From="M";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PREFS_NAME=getString(R.string.PREFS_NAME);

        txtName=findViewById(R.id.txtName);
        txtEmail=findViewById(R.id.txtEmail);
        txtAddress=findViewById(R.id.txtAddress);
        txtSociety=findViewById(R.id.txtSociety);

        Bundle extras = getIntent().getExtras();
        if(extras.containsKey("MobileNo")) {
            MobileNo = extras.getString("MobileNo");
        }

        if(extras.containsKey("From")) {
            From = extras.getString("From");
        }


        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings.contains("LoggedIn")) {
            // The stored number overrides any number passed in the intent.
            MobileNo = settings.getString("MobileNo", "");
            // These locals shadow the fields, so only the text views are filled here; the fields
            // get their values in RegisterMe.
            String Email = settings.getString("EmailId", "");
            String Name = settings.getString("Name", "");
            String Address = settings.getString("Address", "");
            String Society = settings.getString("Society", "");
            txtEmail.setText(Email);
            txtName.setText(Name);
            txtAddress.setText(Address);
            txtSociety.setText(Society);
        }



        btnRegister=findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            //The listener will receive it through its onClick(View v) method.
            public void onClick(View view) {
                RegisterMe();
            }
        });



    }


    public void RegisterMe() {
        txtName.setError(null);
        txtEmail.setError(null);

        boolean hasError = false;
        // Only name and email are required, and society and address may be empty. Both are checked
        // before returning, so both errors can show at once.
        if (txtName.getText().toString().equals("")) {
            txtName.setError("Required");
            hasError = true;
        }
        if (txtEmail.getText().toString().equals("")) {
            txtEmail.setError("Required");
            hasError = true;
        }
        if(hasError == true) {
            return;
        }

        // The fields must be set before SaveInfo starts, because doInBackground reads them on the
        // worker thread.
        Name=txtName.getText().toString();
        Email=txtEmail.getText().toString();
        Society=txtSociety.getText().toString();
        Address=txtAddress.getText().toString();


        new SaveInfo(this).execute();
    }


    /**
     * Writes the same preference keys as OTP.MemberReceived, so both paths leave the same stored
     * profile, then shows the server's message and opens the home screen.
     */
    public void RegistrationDone(String RetString)
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("MobileNo", MobileNo);
        editor.putString("Name", Name);
        editor.putString("EmailId", Email);
        editor.putString("Society", Society);
        editor.putString("Address", Address);
        editor.putString("LoggedIn", "Y");

        editor.commit();

        Toast.makeText(Register.this,RetString,Toast.LENGTH_SHORT).show();
        startActivity(new Intent(Register.this,Intro.class));

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            if(From.equals("M")) {
                startActivity(new Intent(Register.this, MobileActivity.class));
            }
            else
            {
                startActivity(new Intent(Register.this, Intro.class));
            }
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Posts the profile to the SaveBirlaClient endpoint on a worker thread and, on a valid reply,
     * completes the registration on the UI thread.
     */
    class SaveInfo extends AsyncTask<String, String, JSONArray> {

        private ProgressDialog pDialog;
        int arrLoc=0;

        private Context context;
        public SaveInfo(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Saving Details...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected JSONArray doInBackground(String... args) {
            JSONArray result = new JSONArray();

            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("PersonName", Name);
                params.put("MobileNo", MobileNo);
                params.put("EmailId", Email);
                params.put("SocietyName", Society);
                params.put("Address", Address);
                // The location parameters are always sent as empty strings.
                params.put("LocLat", "");
                params.put("LocLong", "");
                params.put("GeoLocation", "");


                String url = getString(R.string.WEBSITEURL) + "/api/SaveBirlaClient";

                Log.d("URL",url);
                JSONParser jParser = new JSONParser();
                result = jParser.makeHttpRequest(url, "POST", params);


            } catch (final Exception e) {
                e.printStackTrace();
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                // The task still returns the empty array.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Server error" + String.valueOf(e), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            return result;
        }

        protected void onPostExecute(JSONArray recdJsonArray) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }


            try {
                String RetString = "";
                Log.d("SliderFetch", "" + recdJsonArray);
                // Every element must contain RetStr, and the last one's value wins. For example,
                // [{"RetStr":"Saved"}] gives "Saved" and completes registration, while one element
                // without RetStr shows a toast and saves nothing.
                for (int i = 0; i < recdJsonArray.length(); i++) {
                    JSONObject jsonObject = recdJsonArray.getJSONObject(i);
                    if (jsonObject.has("RetStr")) {
                        RetString = jsonObject.getString("RetStr");
                    } else {
                        Toast.makeText(context, "Invalid response from Server", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // An empty array, such as after a failed request, does nothing, and the user stays
                // on the form.
                if (recdJsonArray.length() > 0) {
                    RegistrationDone(RetString);
                }

            } catch (JSONException e) {
                Toast.makeText(context, "Unable to Connect to Server", Toast.LENGTH_SHORT).show();
            }


        }
    }


}
