/*
 * Stand-in for the Facebook SDK (sign-in and Graph service), which cannot be had here.
 * The README lists the stand-ins.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    /**
     * There is no getError, unlike the SDK, so a null object is the only sign of failure.
     */
    private final JSONObject mJson;

    GraphResponse(JSONObject json) {
        mJson = json;
    }

    /** The answer's object, or null when the request failed. */
    public JSONObject getJSONObject() {
        return mJson;
    }
}
