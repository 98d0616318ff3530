/*
 * Stand-in for Google Mobile Ads: it shows no real ad and fetches nothing.
 * The README lists the stand-ins.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner's place: an empty view that keeps the unit id it was given. */
public class AdView extends View {

    private String mAdUnitId;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request) {
        // nothing to fetch: the stand-in has no ads
    }
}
