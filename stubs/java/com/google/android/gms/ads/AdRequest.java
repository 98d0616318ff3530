/*
 * Stand-in for Google Mobile Ads: it shows no real ad and fetches nothing.
 * The README lists the stand-ins.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
