/*
 * Turns changes of one stored media file into the upload wizard's form status. loadFileState
 * remembers the URI and subscribes. Every emission is mapped to the pair (isValid,
 * hasTitleAndDescription), which is passed to setFormStatus as licence accepted and form complete.
 */
package com.nordavan.camera.ui.upload

import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.di.MediaFileRepository
import io.reactivex.disposables.CompositeDisposable

class UploadPresenter(private val videoStore: MediaFileRepository) : BasePresenter<UploadView>() {

    private val disposables = CompositeDisposable()

    var videoUri = ""
        private set

    fun loadFileState(value: String) {
        this.videoUri = value
        // Each call adds another subscription, and detach disposes all of them together. After
        // disposal, the composite disposes any subscription added later straight away.
        disposables.add(videoStore.observeMediaFile(videoUri)
            // Re-reads the stored file of the current video on every change
            .map {
                val mediaFile = videoStore.getMediaFile(videoUri)
                mediaFile.isValid to mediaFile.hasTitleAndDescription
            }
            .subscribe {
                view?.setFormStatus(it.first, it.second)
            })
    }

    override fun detach() {
        disposables.dispose()
        super.detach()
    }
}
