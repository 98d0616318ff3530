/*
 * AsyncTask that reads ANDROID_ID in doInBackground and then, back on the main thread, reports it
 * through the callback set with getresponce.
 */
package com.lantafen.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

/**
 * Finds this device's token off the main thread: its own id, Settings.Secure.ANDROID_ID. A device
 * without one fails.
 */
public class DeviceToken extends AsyncTask<Void, Void, String> {

    public interface DeviceTokenInterface<T> {
        void Success(T responce);

        void Fail(String Message);
    }

    private final Context mContext;
    private DeviceTokenInterface<String> mCallback;

    public DeviceToken(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Must be called before execute, because onPostExecute calls mCallback without checking it.
     */
    public void getresponce(DeviceTokenInterface<String> callback) {
        mCallback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    protected void onPostExecute(String token) {
        // A null id and an empty id both go to Fail.
        if (token != null && token.length() > 0) {
            mCallback.Success(token);
        } else {
            mCallback.Fail("This device has no id");
        }
    }
}
