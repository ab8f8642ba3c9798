/*
 * Lets a user photograph a product and its bill with the camera app, then uploads both with a bill
 * description. Each photo that comes back in onActivityResult is shown on screen, and its bitmap
 * and a Base64 JPEG are handed to the MyApplication object. UploadMe checks the description and
 * both stored images, stores the description the same way, and starts UploadBill. UploadBill posts
 * the saved mobile number and those three values as a form to the api/UploadBill path under
 * R.string.WEBSITEURL. It then shows the server's RetStr and opens Intro, or shows a connection
 * error.
 */
package com.solnovik.birlawhiteclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends AppCompatActivity {

    /**
     * Request codes tell onActivityResult which button started the camera, and so which image the
     * photo belongs to.
     */
    private final static int PRODUCT_PHOTO = 1;
    private final static int BILL_PHOTO = 2;
    ImageView imgProduct, imgBill;
    Button btnProduct, btnBill, btnSubmit;
    TextView txtBillFor;
    String PREFS_NAME;
    String MobileNo;
    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        PREFS_NAME = getString(R.string.PREFS_NAME);
        // Gives an empty string when no number has been saved, and that empty value is still
        // posted as MobileNo.
        MobileNo = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("MobileNo", "");
        app = (MyApplication) getApplication();

        imgProduct = findViewById(R.id.imgProduct);
        imgBill = findViewById(R.id.imgBill);
        btnProduct = findViewById(R.id.btnProduct);
        btnBill = findViewById(R.id.btnBill);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtBillFor = findViewById(R.id.txtBillFor);

        btnProduct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail
                // bitmap in the "data" extra, which onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PRODUCT_PHOTO);
            }
        });

        btnBill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), BILL_PHOTO);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UploadMe();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns here, so any earlier photo and stored image stay as they
        // were.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 90 and Base64-encoded with NO_WRAP, so the string has no
        // line breaks when it is later URL-encoded into the form.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String encoded = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        // A result with any other request code is still encoded, but it is not shown or stored.
        if (requestCode == PRODUCT_PHOTO) {
            imgProduct.setImageBitmap(photo);
            app.setProductBitmap(photo);
            app.setProductImage(encoded);
        } else if (requestCode == BILL_PHOTO) {
            imgBill.setImageBitmap(photo);
            app.setBillBitmap(photo);
            app.setBillImage(encoded);
        }
    }

    public void UploadMe() {
        // Clears an earlier error mark so that a corrected entry does not keep it.
        txtBillFor.setError(null);
        // Only an empty string fails; text made only of spaces passes.
        if (txtBillFor.getText().toString().equals("")) {
            txtBillFor.setError("Required");
            return;
        }
        if (app.getProductImage() == null || app.getBillImage() == null) {
            Toast.makeText(this, "Take the product and bill photos", Toast.LENGTH_SHORT).show();
            return;
        }
        app.setBillFor(txtBillFor.getText().toString());
        // Each submit builds a new task, because an AsyncTask instance can be executed only once.
        new UploadBill(this).execute();
    }

    /**
     * Inner class that reads the activity's MobileNo and app and calls its getString and
     * startActivity.
     */
    class UploadBill extends AsyncTask<String, String, JSONArray> {

        private ProgressDialog pDialog;

        private Context context;
        public UploadBill(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Uploading Bill...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected JSONArray doInBackground(String... args) {
            // Starts as an empty array, so any failure returns it rather than null; onPostExecute
            // then fails at index 0 and shows the connection error.
            JSONArray result = new JSONArray();
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("MobileNo", MobileNo);
                params.put("BillFor", app.getBillFor());
                params.put("ProductImage", app.getProductImage());
                params.put("BillImage", app.getBillImage());

                String url = getString(R.string.WEBSITEURL) + "/api/UploadBill";
                JSONParser jParser = new JSONParser();
                // With "POST", the map goes out as a form-encoded body.
                result = jParser.makeHttpRequest(url, "POST", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(JSONArray recdJsonArray) {
            // The dialog is closed before either outcome, so it never stays open.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            try {
                // A first element with no string RetStr also throws JSONException and gives the
                // connection error toast.
                String RetString = recdJsonArray.getJSONObject(0).getString("RetStr");
                Toast.makeText(context, RetString, Toast.LENGTH_SHORT).show();
                // Opens Intro without calling finish on this screen.
                startActivity(new Intent(UploadActivity.this, Intro.class));
            } catch (JSONException e) {
                Toast.makeText(context, "Unable to Connect to Server", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
