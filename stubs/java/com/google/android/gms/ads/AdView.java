/*
 * Stand-in for Google Mobile Ads: it shows no real ad and fetches nothing.
 * The README lists the stand-ins.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner's place: an empty view of the ad's size that keeps the unit id it was given. */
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (mAdSize.widthDp * density), widthMeasureSpec),
                resolveSize((int) (mAdSize.heightDp * density), heightMeasureSpec));
    }

    /**
     * Checks nothing, unlike the SDK, which throws IllegalStateException when the size or unit id
     * is unset.
     */
    public void loadAd(AdRequest request) {
        // nothing to fetch: the stand-in has no ads
    }
}
