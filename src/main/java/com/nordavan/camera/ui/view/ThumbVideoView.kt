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

class ThumbVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    private val videoViewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<VideoView>(R.id.videoView) }
    val videoView: VideoView by videoViewLazy

    private val imagePreviewLazy = lazy(LazyThreadSafetyMode.NONE) { findViewById<ImageView>(R.id.imgPreview) }
    val imagePreview: ImageView by imagePreviewLazy

    init {
        LayoutInflater.from(context).inflate(R.layout.thumb_video_preview, this, true)
        ButterKnife.bind(this, this)
    }

    /**
     * Expects a value from 0 to 100. With a 20000 ms duration, 25 seeks to 5000 ms. The still
     * preview is hidden so the video frame shows.
     */
    fun seekToPercent(percents: Int) {
        imagePreview.visibility = View.GONE
        videoView.seekTo((videoView.duration * percents / 100f).toInt())
    }

    fun setVideoUri(videoUri: Uri) {
        videoView.setVideoURI(videoUri)

        // The thumbnail is built in this chain. A NumberFormatException is logged and shown in a
        // snackbar, and the bitmap is then treated as absent.
        f.a.j_2.a<Bitmap> { emitter ->
            var bitmap: Bitmap?
            try {
                bitmap = context.getVideoThumbnail(videoUri)
            } catch (e: NumberFormatException) {
                m.a.a.a(e)
                Snackbar.make(videoView, context.getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
                bitmap = null
            }

            if (bitmap != null) {
                emitter.b(bitmap)
            } else {
                emitter.a()
            }
        }.b(f.a.k0.b.b())
                .a(f.a.c0.c.a.a())
                .a(f.a.f0.f_2<Bitmap> { bitmap -> imagePreview.setImageBitmap(bitmap) })
    }
}
