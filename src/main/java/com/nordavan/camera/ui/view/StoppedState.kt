/*
 * Singleton player state for stopped; like PlayingState, it carries no data.
 */
package com.nordavan.camera.ui.view

object StoppedState : PlayerState()
