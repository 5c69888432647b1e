/*
 * Turns vertical flings into callbacks. Touch events passed to handleTouchEvent go to a
 * GestureDetector, whose listener calls openBottom on an upward fling and openTop on a downward
 * one. Flings that travel too far sideways, are too slow or are too short are ignored.
 */
package com.nordavan.camera.ui.main

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

class SwipeGestureHandler(
        private val context: Context,
        val openBottom: () -> Unit,
        val openTop: () -> Unit) {

    private val gestureDetector = GestureDetector(context, SwipeListener())

    /**
     * Measured in pixels, the same units as MotionEvent coordinates.
     */
    private val swipeDistance = 100
    /**
     * Compared against GestureDetector velocities, which are in pixels per second.
     */
    private val velocityThreshold = 200

    /**
     * Process touch event.
     */
    fun handleTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(ev)
    }

    /**
     * Handles swipe touch events (up or down).
     */
    private inner class SwipeListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Claiming the down event makes handleTouchEvent return true, so a caller that passes that
         * result on keeps receiving the rest of the gesture.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val result: Boolean

            // A fling that moves over 100 px sideways counts as horizontal: x going from 50 to 200
            // returns false, however far it moved vertically.
            if (Math.abs(e1!!.x - e2.x) > swipeDistance) {
                return false
            } else if (velocityY < -velocityThreshold && e1.y - e2.y > swipeDistance) { // swipe up
                // Upward motion gives a negative velocityY and e2.y smaller than e1.y: e1.y 800,
                // e2.y 600 and velocityY -900 pass both checks.
                openBottom()
                result = true
            } else if (velocityY > velocityThreshold && e1.y - e2.y < -swipeDistance) { // swipe down
                // Swipe down needs velocityY above 200 and e2 to end more than 100 px below e1.
                openTop()
                result = true
            } else {
                result = false
            }

            return result
        }
    }
}
