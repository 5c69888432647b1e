/*
 * Singleton player state for playing, carrying no data at all.
 */
package com.nordavan.camera.ui.view

object PlayingState : PlayerState()
