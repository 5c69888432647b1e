/*
 * A single-method interface for an action run through perform, with no arguments and no result.
 */
package com.nordavan.camera.ui.main

interface PanelAction {
    fun perform()
}
