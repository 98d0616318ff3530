/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves here:
 * a ListView whose rows slide left to open a menu. The README lists the stand-ins.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    private int mWidth;

    /**
     * Ignores the context, which the library's item keeps to load resources.
     */
    public SwipeMenuItem(Context context) {
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
