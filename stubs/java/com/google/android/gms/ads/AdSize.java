/*
 * Stand-in for Google Mobile Ads: it shows no real ad and fetches nothing.
 * The README lists the stand-ins.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    public AdSize(int width, int height) {
        widthDp = width;
        heightDp = height;
    }
}
