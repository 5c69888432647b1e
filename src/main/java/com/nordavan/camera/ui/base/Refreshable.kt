/*
 * Single-method contract for anything that can be asked to refresh.
 */
package com.nordavan.camera.ui.base

interface Refreshable {
    fun refresh()
}
