/*
 * Paused player state holding a position; toString shortens the name to Paused.
 */
package com.nordavan.camera.ui.view

data class PausedState(val position: Int) : PlayerState() {
    override fun toString(): String {
        return "Paused(position=$position)"
    }
}
