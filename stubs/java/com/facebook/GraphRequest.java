/*
 * Stand-in for the Facebook SDK (sign-in and Graph service), which cannot be had here.
 * The README lists the stand-ins.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Answers a Graph path from the JSON file named by the JVM setting facebook.graph: the object
 * stored under the path (for example "/me" or "/42/videos"). Without a token, or for a path the
 * file lacks, the answer has no object, as a failed request has.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mPath;
    private final Callback mCallback;

    /**
     * The parameters and method are ignored, unlike the SDK, which sends them, so the stored
     * object never depends on the fields asked for.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        mToken = token;
        mPath = graphPath;
        mCallback = callback;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(mToken == null ? null : lookUp(mPath));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private static JSONObject lookUp(String path) {
        String file = System.getProperty("facebook.graph");
        try {
            JSONObject graph = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
            return graph.optJSONObject(path);
        } catch (Exception e) {
            return null;
        }
    }
}
