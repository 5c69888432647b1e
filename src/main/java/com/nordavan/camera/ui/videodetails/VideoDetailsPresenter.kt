/*
 * Drives the video details screen from two independent repository streams that loadVideo starts.
 * The stored media file goes to showMediaFile, and the fetched details go to showMediaInfo and
 * then to saveMediaInfo. Work is subscribed on the provider's secondaryStream and delivered on
 * primaryStream. Both subscriptions share one CompositeDisposable, which detach disposes.
 */
package com.nordavan.camera.ui.videodetails

import android.net.Uri
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.VideoRepository
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class VideoDetailsPresenter constructor(private val videosRepository: VideoRepository, private val schedulerProvider: StreamProvider) : BasePresenter<VideoDetailsView>() {
    private val disposables = CompositeDisposable()
    private var videoUri: Uri = Uri.EMPTY

    fun loadVideo(value: Uri) {
        videoUri = value
        disposables.add(
            videosRepository.observeMediaFile(videoUri)
                .subscribeOn(schedulerProvider.secondaryStream)
                .observeOn(schedulerProvider.primaryStream)
                .subscribe(Consumer { file -> view?.showMediaFile(file) }, StackTraceLogger)
        )
        disposables.add(
            videosRepository.fetchVideoDetails(videoUri)
                .subscribeOn(schedulerProvider.secondaryStream)
                .observeOn(schedulerProvider.primaryStream)
                .subscribe({
                    // The details are shown before saving, so the screen updates even if the
                    // database write fails.
                    view?.showMediaInfo(it)
                    view?.saveMediaInfo(it)
                }, StackTraceLogger)
        )
    }

    override fun attach(view: VideoDetailsView) {
        super.attach(view)
        view.hideLoading()
    }

    override fun detach() {
        // A disposed CompositeDisposable disposes anything added to it later, so calling loadVideo
        // on this presenter after detach leaves no live subscription.
        disposables.dispose()
        super.detach()
    }

    private object StackTraceLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }
}
