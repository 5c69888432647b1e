package com.nordavan.camera.ui.upload.licencing

import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.data.di.MediaFileRepository
import io.reactivex.disposables.Disposable

class LicencePresenter constructor(private val videoStore: MediaFileRepository,
                                   private val firstStartStore: FirstStartPreferences) :
        BasePresenter<LicenceView>() {

    /**
     * Empty until loadFile runs; the setters look up the file by this path.
     */
    private var filePath: String = ""

    private var fileDisposable: Disposable? = null

    fun onDismissClicked() {
        view?.dismiss()
    }

    fun loadFile(path: String) {
        filePath = path
        val mediaFile = videoStore.getMediaFile(filePath)
        // A file without a licence falls back to the last licence chosen
        if(mediaFile.licenceId == -1 && firstStartStore.selectedLicence > 0) {
            view?.showFileInfo(firstStartStore.selectedLicence, mediaFile.isExclusive, mediaFile.isTerms)
        }else {
            view?.showFileInfo(mediaFile.licenceId.toLong(), mediaFile.isExclusive, mediaFile.isTerms)
        }

        // The action is enabled for an exclusive file with accepted terms and a remembered
        // licence, or for any valid file. Each load replaces the previous load's subscription.
        fileDisposable?.dispose()
        fileDisposable = videoStore.observeMediaFile(path).subscribe {
            if (it.isExclusive && it.isTerms && firstStartStore.selectedLicence > 0) {
                view?.setActionEnabled(true)
            } else if (it.isValid) {
                view?.setActionEnabled(true)
            } else view?.setActionEnabled(false)
        }
    }

    fun setExclusive(exclusive: Boolean) {
        // Each setter reloads the stored file and saves a copy with one field changed.
        val mediaFile = videoStore.getMediaFile(filePath)
        videoStore.saveMediaFile(mediaFile.copy(isExclusive = exclusive))
    }

    fun setTermsAccepted(accepted: Boolean) {
        val mediaFile = videoStore.getMediaFile(filePath)
        videoStore.saveMediaFile(mediaFile.copy(isTerms = accepted))
    }

    fun setLicenceId(licenceId: Long) {
        val mediaFile = videoStore.getMediaFile(filePath)
        // Long.toInt keeps the low 32 bits, so ids beyond Int range wrap.
        videoStore.saveMediaFile(mediaFile.copy(licenceId = licenceId.toInt()))
    }

    override fun detach() {
        fileDisposable?.dispose()
        super.detach()
    }
}
