package com.nordavan.camera.ui.upload

import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.di.MediaFileRepository

class UploadPresenter(private val videoStore: MediaFileRepository) : BasePresenter<UploadView>() {

    private val disposables = f.a.d0.b()

    var videoUri = ""
        private set

    /**
     * Each call adds another subscription; all of them are released in detach.
     */
    fun loadFileState(value: String) {
        this.videoUri = value
        disposables.c(videoStore.observeMediaFile(videoUri)
            // Re-reads the stored file of the current video on every change
            .d {
                val mediaFile = videoStore.getMediaFile(videoUri)
                // Pair order matches setFormStatus: isValid becomes licenceAccepted, and having a
                // title and description becomes formComplete.
                mediaFile.isValid to mediaFile.hasTitleAndDescription
            }
            .c {
                view?.setFormStatus(it.first, it.second)
            })
    }

    override fun detach() {
        disposables.dispose()
        super.detach()
    }
}
