/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves here:
 * a ListView whose rows slide left to open a menu. The README lists the stand-ins.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
