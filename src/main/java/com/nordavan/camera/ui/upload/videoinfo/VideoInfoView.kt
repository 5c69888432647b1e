/*
 * Declares the screen calls that VideoInfoPresenter makes: loading and upload-state toggles, field
 * error messages and their clearing, redirects, filling in stored metadata, and showing a
 * thumbnail. The int parameters of showRedirect and showLogin are constrained by annotations
 * declared in UploadFragment.
 */
package com.nordavan.camera.ui.upload.videoinfo

import android.graphics.Bitmap
import android.net.Uri
import com.nordavan.camera.mvp.MvpView
import com.nordavan.camera.data.MediaFile

interface VideoInfoView : MvpView {
    fun showLoading()
    fun hideLoading()
    /**
     * Set false while a thumbnail upload runs, and true again on both success and error.
     */
    fun setUploadEnabled(enabled: Boolean)
    fun showResendActivation()
    fun startUpload(video: MediaFile)
    fun showRedirect(@UploadFragment.RedirectStep step: Int)
    fun showLogin(@UploadFragment.UserError userError: Int)
    fun showTitleTooShort()
    fun showTitleTooLong()
    fun showTitleTooFew()
    fun showDescriptionTooShort()
    fun clearTitleError()
    fun clearDescriptionError()
    fun showDuplicateTitle()
    fun showDescriptionDuplicate()
    fun showActivated()
    fun showError(error: Throwable)
    fun showUploadStarted()
    fun showUploadFinished()
    fun showErrorMessage(string: String)
    /**
     * Called from loadVideo with the stored file's fields, one argument per field.
     */
    fun showVideoInfo(
        title: String,
        description: String,
        tags: String,
        recordedBy: String,
        recordedLocation: String,
        recordedWhen: String
    )

    fun showThumbnailBitmap(bmp: Bitmap)
    fun showThumbnailUri(uri: Uri)
}
