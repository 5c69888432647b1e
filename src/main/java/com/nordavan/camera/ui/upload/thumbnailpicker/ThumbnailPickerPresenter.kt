/*
 * Pulls frames out of the current video for the thumbnail picker and sends them to the attached
 * view. extractThumbnails reads the duration, asks MediaUtils for five evenly spaced frames and
 * posts each non-null frame to showThumbnail. extractFrame gets one frame, writes it as a PNG to
 * external storage, and only then passes it to showSeekbarThumbnail. Setting videoUri also starts
 * watching the media file record, so selection state flows to the view until detach. Every view
 * call goes through view?, so callbacks that arrive after detach do nothing.
 */
package com.nordavan.camera.ui.upload.thumbnailpicker

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment

import com.nordavan.camera.data.di.MediaFileRepository
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.utils.KeyedDelayedPoster
import com.nordavan.camera.utils.MediaUtils
import com.nordavan.camera.utils.TwoArgCallback
import com.nordavan.camera.utils.writeBitmap

import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

import java.io.File
import java.io.FileNotFoundException

class ThumbnailPickerPresenter(private val videoStore: MediaFileRepository) :
        BasePresenter<ThumbnailPickerView>() {

    private val disposables = CompositeDisposable()

    /**
     * Each assignment adds another subscription, and earlier ones stay active until detach. The
     * lambda reads videoUri after field is set, so it watches the new value.
     */
    var videoUri = ""
        set(value) {
            field = value
            disposables.add(videoStore.observeMediaFile(videoUri)
                    .map {
                        val mediaFile = videoStore.getMediaFile(videoUri)
                        mediaFile.isValid to mediaFile.hasTitleAndDescription
                    }
                    .subscribe {
                        view?.updateSelectionState(it.first, it.second)
                    })
        }

    /**
     * After dispose, the CompositeDisposable disposes anything added later, so setting videoUri
     * after detach subscribes nothing lasting.
     */
    override fun detach() {
        disposables.dispose()
        super.detach()
    }

    fun extractThumbnails(context: Context) {
        // If create returns null, no thumbnails are extracted and no error is shown.
        val player = MediaPlayer.create(context, Uri.parse(videoUri))
        if (player != null) {
            // Duration is truncated to whole seconds before division; for example, 95000 ms gives
            // 95.0 and times 0, 23, 47, 71, 95.
            val lengthSec = (player.getDuration() / 1000).toDouble()
            // The player is only needed for the duration.
            player.release()
            val times = ArrayList<Int>()
            for (i in 0..4) {
                times.add((i * lengthSec / 4).toInt())
            }
            MediaUtils.extractFrames(context, videoUri, times, TwoArgCallback { thumb, index ->
                if (thumb != null) {
                    KeyedDelayedPoster.post("", Runnable {
                        view?.showThumbnail(thumb, index)
                    }, 0L)
                }
            })
        }


    }

    fun extractFrame(context: Context, time: Int) {


        Timber.d("PROGRESS " + time);

        // Null frames are dropped silently, so the activity stays open.
        MediaUtils.extractFrame(context, videoUri, time, TwoArgCallback { thumb, index ->
            if (thumb != null) {
                KeyedDelayedPoster.post("", Runnable {
                    try {
                        // The same fixed path is written on every selection, replacing the
                        // previous frame.
                        val file = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhysicsSketchpad")
                        file.writeBitmap(thumb, Bitmap.CompressFormat.PNG, 85)
                        view?.showSeekbarThumbnail(thumb, index)
                    } catch (e: FileNotFoundException) {
                        view?.showError()
                    }

                }, 0L)
            }
        })


    }
}
