/*
 * A single shared PlayerState instance with no fields of its own.
 */
package com.nordavan.camera.ui.view

object CompletedState : PlayerState()
