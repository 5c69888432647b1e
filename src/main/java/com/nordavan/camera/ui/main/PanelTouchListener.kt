package com.nordavan.camera.ui.main

import android.view.MotionEvent
import android.view.View
import com.nordavan.camera.recording.ZoomGestureHandler

/**
 * Handles touches on the swipe view placed over the camera preview:
 * swipes are tried first, then zoom.
 * @param swipeHandler provides the logic for the swipes
 * @param zoomHandler provides the logic for the zoom
 */
internal class PanelTouchListener(
        private val swipeHandler: SwipeGestureHandler,
        private val zoomHandler: ZoomGestureHandler
) : View.OnTouchListener {
    /**
     * A null event throws here. The zoom handler sees an event only when the swipe handler returns
     * false for it.
     */
    override fun onTouch(container: View?, event: MotionEvent?): Boolean {
        return swipeHandler.handleTouchEvent(event!!)
                || zoomHandler.onTouch(event)
    }
}
