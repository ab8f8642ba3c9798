package com.solnovik.birlawhiteclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Intro extends AppCompatActivity {
    ArrayList<SplashScreenImages> arrImages;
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


        btnUpload=(Button) findViewById(R.id.btnUpload);
        btnProfile=(ImageButton) findViewById(R.id.btnProfile);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if(settings.contains("LoggedIn")) {
            MobileNo=settings.getString("MobileNo", "");
            if(MobileNo.equals(null))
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
                i.putExtra("From", "I");
                startActivity(i);

            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            event.startTracking();

        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {

            this.moveTaskToBack(true);
            return true;
        }
        return true;
    }
}
