/*
 * Calls the licence presenter makes on its screen: dismiss it, show file licence details and
 * toggle the action.
 */
package com.nordavan.camera.ui.upload.licencing

import com.nordavan.camera.mvp.MvpView

interface LicenceView : MvpView {

    fun dismiss()
    fun showFileInfo(licenceId: Long, exclusive: Boolean, termsAccepted: Boolean)
    fun setActionEnabled(enabled: Boolean)
}
