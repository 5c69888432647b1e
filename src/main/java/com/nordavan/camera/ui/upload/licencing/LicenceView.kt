package com.nordavan.camera.ui.upload.licencing

import com.nordavan.camera.mvp.MvpView

interface LicenceView : MvpView {

    fun dismiss()
    /**
     * licenceAccepted carries the file's isExclusive flag.
     */
    fun showFileInfo(licenceId: Long, licenceAccepted: Boolean, termsAccepted: Boolean)
    fun setActionEnabled(enabled: Boolean)
}
