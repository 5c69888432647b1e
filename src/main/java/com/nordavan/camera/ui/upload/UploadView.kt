/*
 * View side of the upload wizard, told the licence and form completion state.
 */
package com.nordavan.camera.ui.upload

import com.nordavan.camera.mvp.MvpView

interface UploadView : MvpView {

    fun setFormStatus(licenceAccepted: Boolean, formComplete: Boolean)
}
