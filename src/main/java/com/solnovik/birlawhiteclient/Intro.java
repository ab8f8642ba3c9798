/*
 * Runs the home screen. A background task fetches splash entries from the server and feeds them to
 * a pager, and two buttons lead to the upload and profile screens. On creation it reads shared
 * preferences: if the LoggedIn key exists but the stored mobile number is empty, it opens mobile
 * entry. GetSplashImages fills arrImages and sets the pager's adapter only when the response
 * arrives, so the pager has no adapter until then. Back sends the task to the background instead
 * of closing the screen.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Intro extends AppCompatActivity {
    ArrayList<SplashScreenImages> arrImages;
    ViewPager viewPager;
    Button btnUpload;
    ImageButton btnProfile;
    private ImageView[] dots;
    private int dotscount;
    RelativeLayout skipBtn;
    TextView skipText;
    String PREFS_NAME;
    String MobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        PREFS_NAME=getString(R.string.PREFS_NAME);


        btnUpload=findViewById(R.id.btnUpload);
        btnProfile=findViewById(R.id.btnProfile);
        viewPager=findViewById(R.id.viewPager);
        // The fetch starts before the preference check, so it runs even when the screen then
        // redirects to mobile entry.
        new GetSplashImages(this).execute();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // When LoggedIn is absent, no redirect happens and MobileNo stays null, so the profile
        // button passes a null number.
        if(settings.contains("LoggedIn")) {
            MobileNo=settings.getString("MobileNo", "");
            if(MobileNo.equals(""))
            {
                startActivity(new Intent(Intro.this,MobileActivity.class));
            }
        }


        btnUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(Intro.this, UploadActivity.class);
                startActivity(i);

            }
        });


        btnProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(Intro.this, Register.class);
                i.putExtra("MobileNo", MobileNo);
                // "I" tells Register that back should return here rather than to mobile entry.
                i.putExtra("From", "I");
                startActivity(i);

            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is tracked, so onKeyUp acts once per full press;
        // auto-repeats fall through to the default handling.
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

            // Moving the task to the back keeps this activity alive instead of finishing it, so
            // back never leaves the home screen for earlier screens.
            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * Fetches splash entries with a GET request on a worker thread while a progress dialog shows,
     * then builds the pager adapter on the UI thread.
     */
    class GetSplashImages extends AsyncTask<String, String, JSONArray> {

        private ProgressDialog pDialog;

        private Context context;
        public GetSplashImages(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected JSONArray doInBackground(String... args) {
            // If the request throws, this empty array is returned, and onPostExecute then builds a
            // pager with no pages.
            JSONArray result = new JSONArray();
            try {
                String url = getString(R.string.WEBSITEURL) + "/api/GetSplashImages";
                JSONParser jParser = new JSONParser();
                result = jParser.makeHttpRequest(url, "GET", new HashMap<String, String>());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(JSONArray recdJsonArray) {
            // The dialog is cancelable, so it may already be gone by the time the result arrives.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            arrImages = new ArrayList<>();
            try {
                // Each element needs both ImageName and DisplayText. A missing key throws
                // JSONException, which ends the loop and shows the toast, while entries parsed
                // before it are kept.
                for (int i = 0; i < recdJsonArray.length(); i++) {
                    JSONObject jsonObject = recdJsonArray.getJSONObject(i);
                    arrImages.add(new SplashScreenImages(jsonObject.getString("ImageName"), jsonObject.getString("DisplayText")));
                }
            } catch (JSONException e) {
                Toast.makeText(context, "Invalid response from Server", Toast.LENGTH_SHORT).show();
            }
            // The adapter is set even after a parse error, showing whatever entries were read.
            viewPager.setAdapter(new CustomPageAdapter(Intro.this, arrImages));
        }
    }
}
