/*
 * Stand-in for the Facebook SDK (sign-in and Graph service), which cannot be had here.
 * The README lists the stand-ins.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
        // the stand-in needs no set-up: the Graph's data is read per request
    }
}
