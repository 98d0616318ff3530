/*
 * Small working replacement for the SwipeMenuListView library, which no registry serves here:
 * a ListView whose rows slide left to open a menu. The README lists the stand-ins.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A row swiped to the left gets a menu from the creator; a menu with items slides the row left by
 * their width and is reported open. smoothCloseMenu() slides it back and reports it closed.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuStateChangeListener mListener;
    private float mDownX;
    private float mDownY;
    private int mTouchPosition = INVALID_POSITION;
    private int mOpenPosition = INVALID_POSITION;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The menu opens only when the finger lifts, and the row does not follow the drag,
                // unlike the library, where the row moves with the finger.
                if (mTouchPosition != INVALID_POSITION && -dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) > Math.abs(dy)) {
                    // a swipe, not a tap: the list must not click the row
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    openMenu(mTouchPosition);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu(int position) {
        smoothCloseMenu();
        SwipeMenu menu = new SwipeMenu(getAdapter().getItemViewType(position));
        if (mMenuCreator != null) {
            mMenuCreator.create(menu);
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (menu.getWidth() == 0 || row == null) {
            return;
        }
        // Only the row moves, and nothing is drawn in the gap it leaves, unlike the library, which
        // shows each item's icon and title there.
        row.setTranslationX(-menu.getWidth());
        mOpenPosition = position;
        if (mListener != null) {
            mListener.onMenuOpen(position);
        }
    }

    public void smoothCloseMenu() {
        if (mOpenPosition == INVALID_POSITION) {
            return;
        }
        int position = mOpenPosition;
        mOpenPosition = INVALID_POSITION;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            row.animate().translationX(0);
        }
        if (mListener != null) {
            mListener.onMenuClose(position);
        }
    }
}
