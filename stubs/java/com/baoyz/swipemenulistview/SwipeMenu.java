/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves here:
 * a ListView whose rows slide left to open a menu. The README lists the stand-ins.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The menu of one row, built when the row is swiped; its view type is the adapter's. */
public class SwipeMenu {

    private final int mViewType;
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    /**
     * Takes the adapter's view type rather than the Context that the library's SwipeMenu
     * constructor takes.
     */
    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : mItems) {
            width += item.getWidth();
        }
        return width;
    }
}
