package com.nordavan.camera.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.nordavan.camera.media.format.MediaFormatTransformFactory
import com.nordavan.camera.media2.MediaTrimTime
import com.nordavan.camera.media2.VideoTranscoder
import com.nordavan.camera.thumbs.ResultCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Cuts a range of a video into a new file with the app's own media pipeline.
 */
object FFmpegHelper {

    /**
     * Copies [startMs, endMs) of source into output off the main thread, adds the new file to
     * MediaStore and hands its content URI, or null on failure, to the callback on the main
     * thread together with saveAndUpload.
     */
    @JvmStatic
    fun trimVideo(context: Context, source: Uri, output: File, startMs: Long, endMs: Long,
                  saveAndUpload: Boolean, callback: ResultCallback) {
        val resolver = context.applicationContext.contentResolver
        Single.fromCallable {
            output.parentFile?.mkdirs()
            resolver.openFileDescriptor(source, "r")!!.use { input ->
                val transcoder = VideoTranscoder()
                transcoder.setInputFileDescriptor(input.fileDescriptor)
                transcoder.transcode(output.absolutePath, MediaFormatTransformFactory.create(),
                        MediaTrimTime(TimeUnit.MILLISECONDS.toMicros(endMs - startMs), TimeUnit.MILLISECONDS.toMicros(endMs)))
            }
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DATA, output.absolutePath)
            values.put(MediaStore.Video.Media.DISPLAY_NAME, output.name)
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            values.put(MediaStore.Video.Media.DURATION, endMs - startMs)
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!.toString()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uri ->
                    callback.onResult(uri, saveAndUpload)
                }, { e ->
                    Timber.e(e, "trimVideo()")
                    output.delete()
                    callback.onResult(null, saveAndUpload)
                })
    }
}
