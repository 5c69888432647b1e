/*
 * Sealed base type; its subclasses here are playing, paused and stopped.
 */
package com.nordavan.camera.ui.view

sealed class PlayerState
