/*
 * Wraps a Kotlin function as a Runnable, so it can be posted and removed, as
 * SlidingPanelStateFixer does with postDelayed and removeCallbacks.
 */
package com.nordavan.camera.ui.main

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
