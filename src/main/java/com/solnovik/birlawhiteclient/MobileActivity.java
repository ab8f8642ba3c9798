/*
 * Collects a ten-character mobile number, asks the server to send an OTP and passes the returned
 * OTP and the number to the OTP screen. From Android M onward it requests five runtime permissions
 * at start and closes the screen if a result shows one refused. sendOTP stores MobileNo before
 * starting SendOTP, which reads that field, posts it and calls otpReceived on this activity with
 * the reply. Back sends the task to the background.
 */
package com.solnovik.birlawhiteclient;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileActivity extends AppCompatActivity {

    TextView txtMobile;
    Button btnLogin;
    String MobileNo;
    /**
     * This request code is passed to requestPermissions; onRequestPermissionsResult does not
     * compare it.
     */
    private final static int REQUEST = 112;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtMobile=findViewById(R.id.txtMobile);
        btnLogin=findViewById(R.id.btnLogin);

        // Runtime permission requests exist only from API 23, so older devices skip the request
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_PHONE_STATE,
            };
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST);
            }
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            //The listener will receive it through its onClick(View v) method.
            public void onClick(View view) {
                sendOTP();
            }
        });

    }

    /**
     * Returns true below M, or when the context or list is null. Otherwise it returns false at the
     * first permission not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are checked in the order of the PERMISSIONS array, and the first refused one
        // shows a toast and finishes the screen. An empty result array, as when the request is
        // interrupted, skips every branch and keeps the screen open.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied.", Toast.LENGTH_LONG).show();
            finish();
        } else if (grantResults.length > 0 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied.", Toast.LENGTH_LONG).show();
            finish();
        } else if (grantResults.length > 0 && grantResults[2] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied.", Toast.LENGTH_LONG).show();
            finish();
        } else if (grantResults.length > 0 && grantResults[3] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied.", Toast.LENGTH_LONG).show();
            finish();
        } else if (grantResults.length > 0 && grantResults[4] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permission denied.", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Called by SendOTP on the UI thread once the server returns a non-empty OTP. It forwards that
     * OTP and the number typed in sendOTP.
     */
    public void otpReceived(String OTPString)
    {
        Intent i = new Intent(MobileActivity.this, OTP.class);
        i.putExtra("OTPString", OTPString);
        i.putExtra("MobileNo", MobileNo);
        startActivity(i);

    }

    private void sendOTP()
    {
        txtMobile.setError(null);

        MobileNo=txtMobile.getText().toString();
        // Only the length is checked. "9876543210" passes, "98765 43210" (11 characters) is
        // rejected, and any ten characters, letters included, pass.
        if(MobileNo.length()!=10)
        {
            txtMobile.setError("Incorrect Mobile No");
            return;
        }

        new SendOTP(this).execute();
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

            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }





    /**
     * Posts the mobile number to the SendOTP endpoint on a worker thread and reports the OTP back
     * to the activity.
     */
    class SendOTP extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;
        MobileActivity mobileActivity;

        private Context context;
        public SendOTP(Context context) {
            this.context = context;
            // The context must be a MobileActivity, because the cast is needed for the otpReceived
            // callback.
            this.mobileActivity=((MobileActivity)context);
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(MobileActivity.this);
            pDialog.setMessage("Sending OTP....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            // On any failure this empty object is returned, so reading strOTP later throws and the
            // user sees "Unable to Connect to Server".
            JSONObject recdJsonObject=new JSONObject();

            try {
                JSONObject params = new JSONObject();
                params.put("MobileNo",MobileNo);

                String url = getString(R.string.WEBSITEURL)+"/api/SendOTP";
                JSONParser jParser = new JSONParser();
                JSONArray recdJsonArray  = jParser.makePOSTRequest(url,params);
                // Only the first object of the response array is used.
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
                String OTPString = recdJsonObject.getString("strOTP");
                // An empty strOTP is treated as the server failing to send, and the screen stays
                // on number entry.
                if(OTPString.equals(""))
                {
                    Toast.makeText(MobileActivity.this,"Error Occured in Sending OTP",Toast.LENGTH_SHORT).show();
                    return;
                }
                mobileActivity.otpReceived(OTPString);
            } catch (JSONException e) {
                Toast.makeText(MobileActivity.this, "Unable to Connect to Server", Toast.LENGTH_SHORT).show();
            }

        }
    }




}
