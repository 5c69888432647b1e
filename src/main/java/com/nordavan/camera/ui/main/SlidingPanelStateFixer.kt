package com.nordavan.camera.ui.main

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import timber.log.Timber

/**
 * Snaps the panel to COLLAPSED or EXPANDED if it stays in DRAGGING, without moving, for 750 ms.
 */
class SlidingPanelStateFixer(private val slidingPanel: SlidingUpPanelLayout) : SlidingUpPanelLayout.PanelSlideListener {
    private val fixAction: () -> Unit = FixPanelStateTask()

    // One instance, so that a pending fix can be removed again
    private val fixRunnable = ActionRunnable(fixAction)

    /**
     * -1 lies outside the 0..1 offset range, so it never matches a real offset before the first
     * slide.
     */
    private var previousSlideOffset: Float = -1f

    override fun onPanelSlide(panel: View, slideOffset: Float) {
        previousSlideOffset = slideOffset
    }

    override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
        // Any state change cancels the pending check, so only the latest DRAGGING state gets
        // validated.
        slidingPanel.removeCallbacks(fixRunnable)

        if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            slidingPanel.postDelayed(fixRunnable, DRAGGING_VALIDATION_DELAY_MILLIS)
        }
    }

    private inner class FixPanelStateTask : () -> Unit {
        override fun invoke() {
            fixPanelState()
        }

        fun fixPanelState() {
            // The library reports the offset only to slide listeners: the last one is the current.
            val slideOffset = previousSlideOffset
            Timber.d("runnable(): current %f state: %s", slideOffset, slidingPanel.panelState)

            // Only an intermediate offset is fixed, e.g. 0.3 becomes COLLAPSED; exactly 0.5 also
            // collapses. -1 means the panel never slid.
            if (slideOffset > 0f && slideOffset < 1f) {
                Timber.d("runnable() fixing")
                slidingPanel.panelState = if (slideOffset <= 0.5f) SlidingUpPanelLayout.PanelState.COLLAPSED else SlidingUpPanelLayout.PanelState.EXPANDED
            }
        }
    }

    companion object {
        private const val DRAGGING_VALIDATION_DELAY_MILLIS: Long = 750
    }
}
