/*
 * Thin wrapper over one private SharedPreferences file named AppSession. Every getter reads that
 * file and every setter writes to it directly, so the object itself holds no value.
 */
package com.lantafen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in Facebook user, kept in the app's SharedPreferences so that it outlives the
 * process. Unset text values read as "".
 */
public class AppSession {

    private static final String PREFS = "AppSession";
    private final SharedPreferences mPrefs;

    private AppSession(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppSession getInstance(Context context) {
        // A new wrapper per call is harmless, because every wrapper reads and writes the same
        // preferences file.
        return new AppSession(context);
    }

    public boolean getHasLoging() {
        return mPrefs.getBoolean("hasLogin", false);
    }

    public void setHasLoging(boolean hasLogin) {
        // apply saves in the background; a read made straight after still sees the new value.
        mPrefs.edit().putBoolean("hasLogin", hasLogin).apply();
    }

    public String getUserFullName() {
        return mPrefs.getString("fullName", "");
    }

    public void setUserFullName(String name) {
        mPrefs.edit().putString("fullName", name).apply();
    }

    public void setFacebookId(String id) {
        mPrefs.edit().putString("facebookId", id).apply();
    }

    public void setEmail(String email) {
        mPrefs.edit().putString("email", email).apply();
    }

    public String getImageUrl() {
        return mPrefs.getString("imageUrl", "");
    }

    public void setImageUrl(String url) {
        mPrefs.edit().putString("imageUrl", url).apply();
    }

    /**
     * Removes every key, hasLogin included, so getHasLoging then reads false.
     */
    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
