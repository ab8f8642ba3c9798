/*
 * Checks the OTP the user types against the one passed from the mobile screen, then asks the
 * server whether the number belongs to a member. A match starts CheckMember, which posts the
 * number and calls MemberReceived with the reply. For a member, the returned details and a
 * LoggedIn flag are saved to shared preferences and the home screen opens; otherwise registration
 * opens with the number. Back returns to mobile entry and finishes this screen.
 */
package com.solnovik.birlawhiteclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTP extends AppCompatActivity {

    TextView txtOTP;
    Button btnValidate;
    String OTPString;
    String MobileNo;
    String PREFS_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        PREFS_NAME=getString(R.string.PREFS_NAME);

        Bundle extras = getIntent().getExtras();
        // If the OTP extra is missing, the screen still finishes setup after starting mobile
        // entry. OTPString then stays null, and since equals(null) is false, no typed text can
        // match.
        if(extras.containsKey("OTPString")) {
            MobileNo = extras.getString("MobileNo");
            OTPString = extras.getString("OTPString");
        }
        else
        {
            Toast.makeText(OTP.this,"Did not received OTP",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(OTP.this,MobileActivity.class));
        }


        txtOTP=findViewById(R.id.txtOTP);
        btnValidate=findViewById(R.id.btnValidate);




        btnValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            //The listener will receive it through its onClick(View v) method.
            public void onClick(View view) {
                String OTPEntered = txtOTP.getText().toString();
                // The check is local and exact; for example, "1234 " with a trailing space does
                // not match "1234".
                if(OTPEntered.equals(OTPString))
                {
                    chkMember();
                }
                else
                {
                    Toast.makeText(OTP.this,"Invalid OTP",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    public void MemberReceived(String Exists, String Name, String EmailId, String Society, String Address)
    {
        // Only the exact value "Y" counts as a member; any other value, empty included, leads to
        // registration.
        if(Exists.equals("Y"))
        {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("MobileNo", MobileNo);
            editor.putString("Name", Name);
            editor.putString("EmailId", EmailId);
            editor.putString("Society", Society);
            editor.putString("Address", Address);
            // Intro and Register test for this key with contains, so its presence rather than its
            // value marks the user as logged in.
            editor.putString("LoggedIn", "Y");

            // commit writes synchronously, so the values are stored before the home screen reads
            // them.
            editor.commit();
            startActivity(new Intent(OTP.this,Intro.class));
        }
        else
        {
            Intent i = new Intent(OTP.this, Register.class);
            i.putExtra("MobileNo", MobileNo);
            // No From extra is passed, so Register keeps its default "M" and its back key returns
            // to mobile entry.
            startActivity(i);
        }

    }



    private void chkMember()
    {
        new CheckMember(this).execute();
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

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {

            // Unlike the other screens, back here leaves the screen, returning to mobile entry so
            // a new number can be entered.
            startActivity(new Intent(OTP.this,MobileActivity.class));
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }





    /**
     * Posts the verified mobile number to the CheckMember endpoint on a worker thread and passes
     * the member fields back to the activity.
     */
    class CheckMember extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        OTP otp;

        private Context context;
        public CheckMember(Context context) {
            this.context = context;
            this.otp=((OTP)context);
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(OTP.this);
            pDialog.setMessage("Sending OTP....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            // On any failure this empty object is returned, so reading Exists throws and the user
            // sees "Unable to Connect to Server".
            JSONObject recdJsonObject=new JSONObject();
            try {
                JSONObject params = new JSONObject();
                params.put("MobileNo",MobileNo);

                String url = getString(R.string.WEBSITEURL)+"/api/CheckMember";

                JSONParser jParser = new JSONParser();
                JSONArray recdJsonArray  = jParser.makePOSTRequest(url,params);
                recdJsonObject = recdJsonArray .getJSONObject(0);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return recdJsonObject;
        }

        protected void onPostExecute(JSONObject recdJsonObject) {
            if(pDialog!=null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                // All five keys must be present, even for non-members. If any one is missing, a
                // toast shows and no screen opens.
                String Exists = recdJsonObject.getString("Exists");
                String Name = recdJsonObject.getString("Name");
                String EmailId = recdJsonObject.getString("EmailId");
                String Society = recdJsonObject.getString("Society");
                String Address = recdJsonObject.getString("Address");
                otp.MemberReceived(Exists,Name,EmailId,Society,Address);
            } catch (JSONException e) {
                Toast.makeText(OTP.this, "Unable to Connect to Server", Toast.LENGTH_SHORT).show();
            }

        }
    }




}
