/*
 * Turns pinch gestures into zoom callbacks: onTouch feeds each MotionEvent to a
 * ScaleGestureDetector, and each scale step passes its span ratio, such as 1.05 while spreading,
 * to onZoomChanged.
 */
package com.nordavan.camera.recording

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector

class ZoomGestureHandler(context: Context, private val onZoomChanged: (Float) -> Unit) {
    private val scaleDetector: ScaleGestureDetector

    /**
     * Returns whether the detector handled the event.
     */
    fun onTouch(event: MotionEvent): Boolean {
        return scaleDetector.onTouchEvent(event)
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            onZoomChanged(detector.scaleFactor)
            return true // the detector measures the next ratio from this event's span
        }
    }

    init {
        scaleDetector = ScaleGestureDetector(context, ScaleListener())
    }
}
