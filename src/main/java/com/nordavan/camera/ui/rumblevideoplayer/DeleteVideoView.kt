/*
 * Callbacks the delete presenter drives: loading state, share, details, delete outcome and
 * offering delete choices for a URI.
 */
package com.nordavan.camera.ui.rumblevideoplayer

import com.nordavan.camera.mvp.MvpView

interface DeleteVideoView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun shareVideo()
    fun onDeleteSuccess()
    fun showError(error: Throwable)
    fun showDeleteOptions(videoUri: String)
    fun showVideoDetails()
}
