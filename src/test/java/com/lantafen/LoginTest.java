/*
 * Drives the launcher activity under Robolectric through its start-up branches (crash handler,
 * already signed in, storage permission refused or granted) and through the sign-in button. Each
 * test checks what its path leaves behind: a toast, a started activity, session preferences, or a
 * line appended to the devices file under target/backend. Every test builds the screen through
 * launch, and the failing sign-ins share signInSays. The profile test swaps the graph file through
 * a system property and sets the earlier value back after each round.
 */
package com.lantafen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.content.Context;
import android.view.View;

import com.lantafen.activity.LoginActivity;
import com.lantafen.activity.MainActivity;
import com.lantafen.utils.AppSession;
import com.lantafen.utils.TopExceptionHandler;
import com.sk.downloader.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher activity, the storage permission and the Facebook sign-in. */
public class LoginTest extends AppTest {

    /**
     * Builds the activity with the same MAIN/LAUNCHER intent the home screen sends and runs it
     * through setup, so create, start and resume have all run before any assertion.
     */
    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Taps sign-in; it must end in this toast, with the wait dialog gone and no next screen. */
    private void signInSays(int message) {
        // Toasts are recorded process-wide; without this reset the wait below could end at once on
        // a toast left by an earlier step.
        ShadowToast.reset();
        LoginActivity activity = launch();
        activity.findViewById(R.id.tvFacebookLoging).performClick();
        // Sign-in finishes asynchronously, so the test polls until a toast appears instead of
        // checking right after the click.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        // The latest dialog is taken as the wait dialog shown during sign-in; it must be dismissed
        // on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedOutUserSeesTheLoginScreenWithCrashHandler() {
        LoginActivity activity = launch();
        // Start-up must install the crash handler as the thread default, not only show the screen.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TopExceptionHandler);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvFacebookLoging).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signedInUserGoesToMainScreen() {
        // A stored signed-in flag makes launch skip the login screen: the activity starts the main
        // screen and finishes itself.
        AppSession.getInstance(app).setHasLoging(true);
        LoginActivity activity = launch();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsAlertThenFinishes() {
        // Denying the permission makes the activity ask for it during setup, which the next
        // assertion checks.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity activity = launch();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The refusal is fed in by hand with request code 11, as the system would deliver it after
        // the user says no; it must show an alert rather than finish at once.
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertFalse(activity.isFinishing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish triggered by the positive button may be posted to the main looper, so the
        // looper is drained before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionShowsLoginScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity activity = launch();
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result must wire the sign-in button; a click listener shows that the login
        // screen was set up.
        assertTrue(activity.findViewById(R.id.tvFacebookLoging).hasOnClickListeners());
    }

    @Test
    public void signInStoresUserRegistersDeviceAndOpensMain() throws Exception {
        giveDeviceId();
        final LoginActivity activity = launch();
        activity.findViewById(R.id.tvFacebookLoging).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppSession session = AppSession.getInstance(app);
        assertTrue(session.getHasLoging());
        assertEquals("Jane Doe", session.getUserFullName());
        // The stored image URL is the profile picture address with height=50 and width=50 appended
        // as query parameters.
        assertEquals("http://localhost:18080/pictures/jane.png?height=50&width=50", session.getImageUrl());
        assertEquals("1001", app.getSharedPreferences("AppSession", Context.MODE_PRIVATE).getString("facebookId", null));
        assertEquals("jane@example.com", app.getSharedPreferences("AppSession", Context.MODE_PRIVATE).getString("email", null));
        // One registration is appended per line, and after trimming, the text after the last
        // newline is this test's line. For example, with 'a\nb', lastIndexOf gives 1 and
        // substring(2) gives 'b'; with a single line it gives -1 and substring(0) keeps the whole
        // text.
        String devices = new String(Files.readAllBytes(new File("target/backend/devices.txt").toPath()), StandardCharsets.UTF_8).trim();
        String device = devices.substring(devices.lastIndexOf('\n') + 1);
        // The registration must carry the device token, the profile id, the sized picture URL and
        // secure set to true.
        assertTrue(device.contains("\"device_token\":\"device-42\"") && device.contains("\"fbID\":\"1001\""));
        assertTrue(device.contains("jane.png?height=50&width=50\"") && device.contains("\"secure\":true"));
    }

    /** The server refuses a profile without an id; a failed Graph request has no profile at all. */
    @Test
    public void signInRefusedByTheServerOrGraphSaysSo() throws Exception {
        giveDeviceId();
        // Two profiles are tried in turn: one whose /me entry has a name but no id, and an empty
        // map with no /me entry at all; both must end in the generic error toast.
        for (String profile : new String[]{"{\"/me\": {\"name\": \"No Id\"}}", "{}"}) {
            File graph = File.createTempFile("graph", ".json");
            Files.write(graph.toPath(), profile.getBytes(StandardCharsets.UTF_8));
            // setProperty returns the previous value, which is kept so the finally block can put
            // it back after each round.
            String given = System.setProperty("facebook.graph", graph.getPath());
            try {
                signInSays(R.string.error);
            } finally {
                System.setProperty("facebook.graph", given);
            }
        }
    }

    @Test
    public void signInFailsWithoutDeviceToken() {
        // Unlike the success test, this one never calls giveDeviceId, so sign-in must fail with
        // the generic error.
        signInSays(R.string.error);
    }

    @Test
    public void signInWithoutNetworkSaysSo() {
        giveDeviceId();
        // Clearing the active network info makes the app see no connection, so it must toast the
        // internet error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signInSays(R.string.Internet_Error);
    }

    @Test
    public void signInAnswerReachesAnActivityRecreatedMeanwhile() {
        // Builds without the launcher intent, starts a plain intent for result with request code
        // 64206, then recreates the activity so the result reaches a new instance that never
        // started it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent signIn = new Intent("sign-in");
        controller.get().startActivityForResult(signIn, 64206);
        LoginActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // The new instance must accept the result without finishing.
        assertFalse(recreated.isFinishing());
    }
}
