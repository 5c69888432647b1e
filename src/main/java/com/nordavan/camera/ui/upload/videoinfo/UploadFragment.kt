package com.nordavan.camera.ui.upload.videoinfo

import androidx.annotation.IntDef

/**
 * Request codes VideoInfoView's redirects take: 3 opens the profile, 4 the login.
 */
object UploadFragment {
    @IntDef(VideoInfoPresenter.REDIRECT_ADDRESS)
    annotation class RedirectStep

    @IntDef(4)
    annotation class UserError
}
