/*
 * Runs the delete, share and details actions of the video player screen against the repository and
 * reports the outcome to the view. Each delete builds an Rx chain that works on secondaryStream
 * and delivers its result on primaryStream, so view callbacks arrive there. The two remote
 * variants wrap the work in showLoading and hideLoading.
 */
package com.nordavan.camera.ui.rumblevideoplayer

import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.VideoRepository
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.utils.StreamProvider
import timber.log.Timber

class DeleteVideoPresenter(
    private val repository: VideoRepository,
    private val userStore: UserPreferences,
    private val schedulers: StreamProvider
) : BasePresenter<DeleteVideoView>() {

    override fun attach(view: DeleteVideoView) {
        super.attach(view)
        // A newly attached view therefore starts with no spinner shown.
        view.hideLoading()
    }

    fun onShareRequested() {
        view?.shareVideo()
    }

    fun onDetailsRequested() {
        view?.showVideoDetails()
    }

    fun deleteFromRumbleOnly(videoUri: String) {
        view?.showLoading()
        // Read on the calling thread before subscribing, so the key is fixed when the request is
        // built.
        val user = userStore.userPreference.get()
        repository.deleteFromRumble(user.apiKey, videoUri)
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                view?.hideLoading()
                view?.onDeleteSuccess()
            }, { e ->
                view?.hideLoading()
                view?.showError(e)
                Timber.e(e, "onDeleteFromRumbleOnlyClicked()")
            })
    }

    fun deleteFromRumbleAndPhone(videoUri: String) {
        // andThen starts the local delete only after the remote one completes. If the remote
        // delete fails, the local file is not touched and only the error reaches the view.
        view?.showLoading()
        val user = userStore.userPreference.get()
        // Both deleteFromRumble and deleteVideo are called with the same URI; success is reported once
        // for the combined request.
        repository.deleteFromRumble(user.apiKey, videoUri)
            .andThen(repository.deleteVideo(videoUri))
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                view?.hideLoading()
                view?.onDeleteSuccess()
            }, { e ->
                view?.hideLoading()
                view?.showError(e)
                Timber.e(e, "onDeleteFromRumbleAndPhoneClicked()")
            })
    }

    /**
     * Unlike the remote variants, this never calls showLoading or hideLoading, so the view gets
     * only the success or error callback.
     */
    fun deleteFromPhone(videoUri: String) {
        repository.deleteVideo(videoUri)
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                view?.onDeleteSuccess()
            }, { e ->
                view?.showError(e)
            })
    }


    /**
     * Only asks the view to offer the delete choices; nothing is deleted until one of the delete
     * methods is called with the chosen URI.
     */
    fun onDeleteRequested(videoUri: String) {
        view?.showDeleteOptions(videoUri)
    }
}
