/*
 * uncaughtException builds one report: the activity's class and the Android release, followed by
 * the stack trace. It writes the report to mFile, posts it to mUrl from a helper thread and waits
 * for that post, then passes the same thread and throwable to the earlier handler. The file write
 * and the post each fail silently, so neither one stops the other or the chaining.
 */
package com.lantafen.utils;

import android.app.Activity;
import android.os.Build;

import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Crash reporter: writes an uncaught exception's stack trace to a file, posts it to a crash URL,
 * then hands the exception on to the handler that was installed before it.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private final String mFile;
    private final String mUrl;
    private final Activity mActivity;

    public TopExceptionHandler(String file, String url, Activity activity) {
        // Captured at construction, so a handler built after another one was installed chains to
        // that one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mFile = file;
        mUrl = url;
        mActivity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StringWriter trace = new StringWriter();
        PrintWriter printer = new PrintWriter(trace);
        printer.println(mActivity.getClass().getName() + " on Android " + Build.VERSION.RELEASE);
        e.printStackTrace(printer);
        printer.flush();
        final String report = trace.toString();
        try {
            // FileWriter without append replaces the file, so it holds only the latest report.
            FileWriter writer = new FileWriter(mFile);
            writer.write(report);
            writer.close();
        } catch (Exception ignored) {
            // the report is still posted
        }
        // The network may not be used on the main thread, so the post runs on its own thread.
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // A form body with one field, report, URL-encoded as UTF-8.
                    out.write(("report=" + URLEncoder.encode(report, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the request complete before the thread ends.
                    connection.getResponseCode();
                } catch (Exception ignored) {
                    // nothing more can be done for a crash that can't be reported
                }
            }
        });
        sender.start();
        try {
            // Waits up to 10 seconds, so a slow server delays the chained handler but can't hold
            // it off for good.
            sender.join(10000);
        } catch (InterruptedException ignored) {
        }
        // With no earlier handler, the report is the only action taken.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
