/*
 * Launches the app as the home screen would, under Robolectric, after BackendServer.startIfNeeded,
 * and prints what the first screen offers. The launch intent comes from the package manager, so
 * the first activity is whichever one the manifest marks as launcher rather than a fixed class.
 * After setup the test reads the permissions the activity asked for, grants storage and feeds a
 * granted result back. It then walks the decor view tree, printing every visible text and marking
 * those with a click listener.
 */
package com.lantafen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): opens the app as Android's launcher does, in Robolectric, with the backend
 * stand-in up, grants the storage permission it asks for as the user would, and prints the first
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        BackendServer.startIfNeeded();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the launcher class by name and narrows it to Activity; asSubclass throws
        // ClassCastException if the manifest names something else.
        Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
        // Setup must have requested permissions; the same array is passed back as the result's
        // permission list below.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        System.out.println(first.getSimpleName() + " asks for " + String.join(", ", asked));
        // Grants the permission in the shadow application too, so permission checks made while
        // handling the result see it as granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 11 is used, as in the login tests, with a single GRANTED entry.
        activity.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("granted; " + app.getString(app.getApplicationInfo().labelRes) + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields extend TextView, so they are printed with their text as well.
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]" + (view.hasOnClickListeners() ? " (tappable)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
