/*
 * Stand-in for Google Mobile Ads: it shows no real ad and fetches nothing.
 * The README lists the stand-ins.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
