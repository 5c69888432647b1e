/*
 * Actions the presenter triggers on the video screen, such as confirming deletion or closing.
 */
package com.nordavan.camera.ui.videoplayer

import com.nordavan.camera.mvp.MvpView

interface VideoPlayerView : MvpView {
    fun shareVideo()

    fun uploadVideo()

    fun showError(throwable: Throwable)

    fun showDeleteConfirm()

    fun closeScreen()
}
