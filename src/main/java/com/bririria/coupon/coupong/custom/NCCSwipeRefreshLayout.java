/*
 * SwipeRefreshLayout that leaves horizontal drags to its children, so sideways scrolling inside it
 * does not start a refresh. A drag whose horizontal distance from the touch-down point passes the
 * system touch slop is never intercepted; every other event goes to the normal refresh handling.
 */
package com.bririria.coupon.coupong.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.bririria.coupon.coupong.R;

public class NCCSwipeRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    private float touchStartX;

    public NCCSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.default_loading);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is recorded and still passed to the superclass, which needs it to
                // track a pull.
                touchStartX = e.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, not per move. With a slop of 8 px,
                // a total sideways travel of 10 px stops interception even if each single move is
                // small.
                float xDistance = Math.abs(e.getX() - touchStartX);

                // horizontal drags beyond the touch slop are left to the children
                if (xDistance > touchSlop) {
                    return false;
                }
                break;
        }

        // Events that are not a down or a move, and moves within the slop, keep the default
        // refresh interception.
        return super.onInterceptTouchEvent(e);
    }
}
