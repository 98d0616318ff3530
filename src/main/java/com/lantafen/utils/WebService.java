/*
 * doInBackground runs the request and returns the body, or returns null and leaves the reason in
 * mError. onPostExecute then calls either the callback's success or its error on the main thread.
 * The callback is read only there, so result may be called any time before the response arrives.
 */
package com.lantafen.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends form parameters to a URL off the main thread and hands the body back on the main thread.
 * Method 1 is POST; any other value sends a GET with the parameters as the query.
 */
public class WebService extends AsyncTask<Void, Void, String> {

    public interface WebServiceInterface<S, E> {
        void success(S result);

        void error(E error);
    }

    private final String mUrl;
    private final String mParams;
    private final int mMethod;
    private WebServiceInterface<String, String> mCallback;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes the write visible
     * there.
     */
    private String mError;

    public WebService(String url, String params, int method) {
        mUrl = url;
        mParams = params;
        mMethod = method;
    }

    public void result(WebServiceInterface<String, String> callback) {
        mCallback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            boolean post = mMethod == 1;
            // For GET the parameters are appended as given, so a URL u with params x=1 becomes
            // u?x=1. Encoding them is the caller's job.
            HttpURLConnection connection = (HttpURLConnection) new URL(post ? mUrl : mUrl + "?" + mParams).openConnection();
            // A connect taking over 15 seconds, or a read stalling over 30, throws and ends in the
            // catch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(mParams.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; even 201 or 204 becomes an error such as "HTTP 204".
            if (code != HttpURLConnection.HTTP_OK) {
                mError = "HTTP " + code;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            mError = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        // Without a callback the result is dropped.
        if (mCallback == null) {
            return;
        }
        if (body != null) {
            mCallback.success(body);
        } else {
            mCallback.error(mError);
        }
    }
}
