package com.jalvebex.Speak_2_LetterWords.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores a drag back toward an earlier page once its allowed direction is right.
 */
public class CustomViewPager extends ViewPager {
    private SwipeDirection allowedSwipeDirection;
    private float initialX;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedSwipeDirection(SwipeDirection allowedSwipeDirection) {
        this.allowedSwipeDirection = allowedSwipeDirection;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeAllowed(event) && super.onTouchEvent(event);
    }

    // A finger moving to the right drags the previous page in.
    private boolean isSwipeAllowed(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && allowedSwipeDirection == SwipeDirection.right) {
            return event.getX() - initialX <= 0;
        }
        return true;
    }
}
