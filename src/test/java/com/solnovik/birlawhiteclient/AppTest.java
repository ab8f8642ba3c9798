/*
 * Drives the app's screens under Robolectric against a separate backend process. It covers
 * launcher login with an OTP, registration followed by member login, a refused permission,
 * behaviour with the server gone, the intro slides and a bill upload. startServer launches the
 * backend once and keeps it in the static server field shared by every test, and noServer kills it
 * so that the next test starts a new one. await pumps the main looper while background tasks run,
 * and next consumes the screen an activity started. newNumber gives each test a fresh mobile
 * number, so members the backend kept from earlier tests are unlikely to collide.
 */
package com.solnovik.birlawhiteclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

// Runs the screens against the stand-in backend of stubs/, which it starts on the port of R.string.WEBSITEURL.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * LOG collects the backend's merged output in append mode and is searched for the printed OTP;
     * UPLOADS is where uploaded photos are counted.
     */
    static final File LOG = new File("target/stub.log"), UPLOADS = new File("stubs/uploads");
    /**
     * The order matters, because refusedPermissionClosesLogin passes this array with a result
     * array in which index 2 is CAMERA.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};
    /**
     * Static because JUnit creates a new test instance for each test, while one process should
     * serve them all.
     */
    static Process server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Launches the single-file source with the running JVM's java on port 8080, which must
            // match the port in R.string.WEBSITEURL.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Backend.java", "8080")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(LOG)).start();
            // Kills the backend when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls until the port accepts a connection; if it never does within await's limit,
            // the test fails.
            await(() -> {
                try (Socket socket = new Socket("localhost", 8080)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
        }
        // Granted again before every test because refusedPermissionClosesLogin denies CAMERA.
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    @Test
    public void launcherSendsTheServersOtp() throws Exception {
        Activity mobile = launch();
        TextView txtMobile = mobile.findViewById(R.id.txtMobile);
        // A five-digit number must be rejected on the field itself before any request is sent.
        txtMobile.setText("98765");
        mobile.findViewById(R.id.btnLogin).performClick();
        assertEquals("Incorrect Mobile No", txtMobile.getError().toString());
        ((MobileActivity) mobile).new SendOTP(mobile).onPostExecute(new JSONObject().put("strOTP", ""));
        assertEquals("Error Occured in Sending OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mobile).peekNextStartedActivity());

        String number = newNumber();
        txtMobile.setText(number);
        mobile.findViewById(R.id.btnLogin).performClick();
        Intent otp = next(mobile, OTP.class);
        assertEquals(number, otp.getStringExtra("MobileNo"));
        // The OTP passed to the next screen must equal the one the backend logged for this number.
        assertTrue(new String(Files.readAllBytes(LOG.toPath())).contains("OTP for " + number + ": " + otp.getStringExtra("OTPString")));
    }

    @Test
    public void newNumberRegistersThenLogsInAsMember() throws Exception {
        String number = newNumber();
        // Starting OTP with a known "4321" lets the test choose both a wrong and a right code.
        Intent toOtp = new Intent(app, OTP.class).putExtra("OTPString", "4321").putExtra("MobileNo", number);
        OTP otp = Robolectric.buildActivity(OTP.class, toOtp).setup().get();
        validate(otp, "1234");
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).peekNextStartedActivity());
        validate(otp, "4321");

        // Builds Register from the exact intent that OTP started.
        Register register = Robolectric.buildActivity(Register.class, next(otp, Register.class)).setup().get();
        register.findViewById(R.id.btnRegister).performClick();
        // An empty name and an empty email must each be flagged.
        assertEquals("Required", register.txtName.getError().toString());
        assertEquals("Required", register.txtEmail.getError().toString());
        register.txtName.setText("Asha Rao");
        register.txtEmail.setText("asha@example.com");
        register.txtSociety.setText("Green Park");
        // A reply object without RetStr must give the invalid-response toast and no navigation.
        register.new SaveInfo(register).onPostExecute(new JSONArray("[{}]"));
        assertEquals("Invalid response from Server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).peekNextStartedActivity());
        register.findViewById(R.id.btnRegister).performClick();
        next(register, Intro.class);
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(number, prefs().getString("MobileNo", ""));

        // With local prefs cleared, the second login can only get Name and Society back from the
        // member the backend stored, and it must set LoggedIn to "Y".
        prefs().edit().clear().commit();
        otp = Robolectric.buildActivity(OTP.class, toOtp).setup().get();
        validate(otp, "4321");
        next(otp, Intro.class);
        assertEquals("Asha Rao", prefs().getString("Name", ""));
        assertEquals("Green Park", prefs().getString("Society", ""));
        assertEquals("Y", prefs().getString("LoggedIn", ""));
    }

    @Test
    public void refusedPermissionClosesLogin() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
        assertEquals(112, shadowOf(mobile).getLastRequestedPermission().requestCode);
        // Only index 2, CAMERA, is denied; PERMISSION_GRANTED is 0.
        int[] results = {0, 0, PackageManager.PERMISSION_DENIED, 0, 0};
        mobile.onRequestPermissionsResult(112, PERMISSIONS, results);
        assertTrue(mobile.isFinishing());
    }

    @Test
    public void noServer() throws Exception {
        // Kills the backend and clears the field so that the next test's startServer launches a
        // new one.
        server.destroy();
        server.waitFor();
        server = null;
        Activity mobile = launch();
        ((TextView) mobile.findViewById(R.id.txtMobile)).setText(newNumber());
        mobile.findViewById(R.id.btnLogin).performClick();
        // The toast comes only after the background request fails, so the test waits for it.
        await(() -> "Unable to Connect to Server".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(mobile).peekNextStartedActivity());

        Register register = Robolectric.buildActivity(Register.class, new Intent(app, Register.class).putExtra("MobileNo", newNumber())).setup().get();
        register.txtName.setText("Asha Rao");
        register.txtEmail.setText("asha@example.com");
        register.findViewById(R.id.btnRegister).performClick();
        // Waits for the progress dialog to close before checking the result.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Server error"));
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertEquals("", prefs().getString("LoggedIn", ""));

        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Intro must still get a pager adapter when the server is down, and its upload button must
        // still open UploadActivity.
        await(() -> intro.viewPager.getAdapter() != null);
        intro.btnUpload.performClick();
        next(intro, UploadActivity.class);
    }

    @Test
    public void introShowsTheSlidesAndOpensUploadAndProfile() {
        // Seeds a logged-in member so that Intro has a mobile number to pass to the profile
        // screen.
        prefs().edit().putString("MobileNo", "9000000001").putString("LoggedIn", "Y").commit();
        // Registers Picasso's provider so that Picasso gets a context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null);
        // The pager needs one slide for each file in the backend's slide folder.
        assertEquals(new File("stubs/SplashImages").list().length, pager.getAdapter().getCount());
        View slide = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Monsoon Offer", ((TextView) slide.findViewById(R.id.image_name)).getText().toString());
        ImageView image = slide.findViewById(R.id.large_image);
        // Waits until the slide image has loaded over HTTP as a bitmap.
        await(() -> image.getDrawable() instanceof BitmapDrawable);

        intro.btnUpload.performClick();
        next(intro, UploadActivity.class);
        // The previous next call consumed the Upload intent, so this one sees only the Register
        // intent.
        intro.btnProfile.performClick();
        Intent profile = next(intro, Register.class);
        assertEquals("I", profile.getStringExtra("From"));
        assertEquals("9000000001", profile.getStringExtra("MobileNo"));
    }

    @Test
    public void uploadPostsBothPhotos() {
        String number = newNumber();
        prefs().edit().putString("MobileNo", number).commit();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class).setup().get();
        upload.btnSubmit.performClick();
        assertEquals("Required", upload.txtBillFor.getError().toString());

        upload.txtBillFor.setText("Kitchen walls");
        photo(upload, upload.btnProduct);
        // With only the product photo taken, submitting must show the missing-photo toast.
        upload.btnSubmit.performClick();
        assertEquals("Take the product and bill photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upload).peekNextStartedActivity());

        photo(upload, upload.btnBill);
        upload.btnSubmit.performClick();
        next(upload, Intro.class);
        assertEquals("Bill uploaded", ShadowToast.getTextOfLatestToast());
        // The fresh number prefix makes exactly two files, product and bill, belong to this test.
        String[] saved = UPLOADS.list((dir, name) -> name.startsWith(number + "-"));
        assertEquals(2, saved.length);
    }

    /**
     * Takes the launcher activity from the manifest instead of naming a class, so the test follows
     * whichever screen the app launches first.
     */
    Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, launch).setup().get();
    }

    static void validate(OTP otp, String entered) {
        otp.txtOTP.setText(entered);
        otp.btnValidate.performClick();
    }

    static void photo(Activity activity, View button) {
        button.performClick();
        // Consumes the camera intent, then returns a 16×16 bitmap in "data" as the camera app
        // would.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    // Waits for the screen's background work to reach the main thread, and returns the screen that it opened.
    static Intent next(Activity activity, Class<?> expected) {
        // Peeks while waiting and then gets, so the returned intent is consumed and a later call
        // sees the next one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void await(BooleanSupplier done) {
        // Up to 400 rounds of 50 ms of looper time each, with real sleeps adding about 20 s of
        // wall time; the final assertion fails the test on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // A real sleep lets background threads and the backend make progress, since
                // idleFor advances only the simulated clock.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    SharedPreferences prefs() {
        // Reads the same preferences file that the screens read through R.string.PREFS_NAME.
        return app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Application.MODE_PRIVATE);
    }

    static String newNumber() {
        // A "9" followed by nine zero-padded digits, so nextInt giving 42 yields "9000000042", and
        // every result has ten digits.
        return "9" + String.format("%09d", new Random().nextInt(1000000000));
    }
}
