/*
 * A ConstraintLayout that inflates a video view over an image preview and shows a thumbnail for
 * the video that was set. setVideoUri gives the uri to the VideoView and starts an RxJava Maybe.
 * The Maybe builds the thumbnail on the io scheduler and sets it on the preview on the main
 * thread. Only the newest load is kept: it is disposed when another uri is set or the view
 * detaches. seekToPercent hides the preview and seeks, so the video frame takes the thumbnail's
 * place once the user scrubs.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.ButterKnife
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.utils.getVideoThumbnail
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ThumbVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * Lookups run without locking on first access, after init has inflated the layout that holds
     * these ids.
     */
    private val videoViewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<VideoView>(R.id.videoView) }
    val videoView: VideoView by videoViewLazy

    private val imagePreviewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.imgPreview) }
    val imagePreview: ImageView by imagePreviewLazy

    // The latest thumbnail load: a newer video or leaving the screen disposes it.
    private var thumbnailDisposable: Disposable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.thumb_video_preview, this, true)
        ButterKnife.bind(this, this)
    }

    /**
     * Converts a percentage of the duration to milliseconds: duration 80000 with percents 25 seeks
     * to 20000.
     */
    fun seekToPercent(percents: Int) {
        imagePreview.visibility = View.GONE
        videoView.seekTo((videoView.duration * percents / 100f).toInt())
    }

    fun setVideoUri(videoUri: Uri) {
        videoView.setVideoURI(videoUri)

        // Disposing the previous load keeps an older, slower result from overwriting the newer
        // video's thumbnail.
        thumbnailDisposable?.dispose()
        // A null bitmap completes empty, so the preview keeps its current image. A
        // NumberFormatException from the thumbnail helper is logged, reported in a snackbar and
        // handled as no thumbnail.
        thumbnailDisposable = Maybe.create<Bitmap> { emitter ->
            var bitmap: Bitmap?
            try {
                bitmap = getVideoThumbnail(context, videoUri)
            } catch (e: NumberFormatException) {
                Timber.e(e)
                Snackbar.make(videoView, context.getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
                bitmap = null
            }

            if (bitmap != null) {
                emitter.onSuccess(bitmap)
            } else {
                emitter.onComplete()
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Bitmap> { bitmap -> imagePreview.setImageBitmap(bitmap) })
    }

    /**
     * Disposing before super.onDetachedFromWindow stops a pending thumbnail from reaching a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        thumbnailDisposable?.dispose()
        super.onDetachedFromWindow()
    }
}
