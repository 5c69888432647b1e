/*
 * Forwards the screen's share, upload and delete requests to the attached view and deletes the
 * video through the repository; while no view is attached, requests and results are dropped.
 */
package com.nordavan.camera.ui.videoplayer

import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.VideoRepository
import com.nordavan.camera.utils.StreamProvider

class VideoPlayerPresenter(
    private val repository: VideoRepository,
    private val schedulers: StreamProvider
) : BasePresenter<VideoPlayerView>() {

    fun requestDelete() {
        view?.showDeleteConfirm()
    }

    fun requestShare() {
        view?.shareVideo()
    }

    fun requestUpload() {
        view?.uploadVideo()
    }

    fun deleteVideo(videoUri: String) {
        // Deletion runs on the secondary stream; success closes the screen, failure shows the
        // error.
        repository.deleteVideo(videoUri).subscribeOn(schedulers.secondaryStream).observeOn(schedulers.primaryStream).subscribe( {
            view?.closeScreen()
        }, { t: Throwable ->
            view?.showError(t)
        })
    }
}
