/*
 * A ViewPager whose user swiping can be switched off. While swipeLocked is true, it intercepts no
 * touches, consumes none and reports that it cannot scroll horizontally, so touch events are left
 * to child views.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs) {

    var swipeLocked = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return !swipeLocked && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return !swipeLocked && super.onTouchEvent(event)
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        return !swipeLocked && super.canScrollHorizontally(direction)
    }

}
