/*
 * Tracks one upload: an in-memory FileUpload progress stream and isUploading flag, plus the video
 * URI, filename and chunk set kept in shared preferences. startUpload emits progress 0 and sets
 * the flag; updateProgress emits each value and, from 100 up, follows it with EMPTY and drops the
 * flag, as clear does. Preference values outlive the process until reset writes them back to
 * empty.
 */
package com.nordavan.camera.data.di

import android.content.Context
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.MediaFile
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class UploadPreferences(app: RumbleApp) {

    /**
     * Starts with EMPTY so every subscriber gets a value at once; toSerialized orders onNext calls
     * coming from different threads.
     */
    private val stateSubject: Subject<FileUpload> = BehaviorSubject.createDefault(EMPTY).toSerialized()

    val state: Observable<FileUpload> = stateSubject

    private val preferences = app.getSharedPreferences("pref_upload", Context.MODE_PRIVATE)

    var videoUri: String
        get() = preferences.getString(KEY_VIDEO_URI, "").toString()
        set(value) {
            preferences.edit()
                .putString(KEY_VIDEO_URI, value)
                .apply()
        }

    var videoFilename: String
        get() = preferences.getString(KEY_VIDEO_FILENAME, "").toString()
        set(value) {
            preferences.edit()
                .putString(KEY_VIDEO_FILENAME, value)
                .apply()
        }

    var videoChunks: Set<String>
        get() = preferences.getStringSet(KEY_VIDEO_CHUNKS, setOf()) as Set<String>
        set(value) {
            preferences.edit()
                .putStringSet(KEY_VIDEO_CHUNKS, value)
                .apply()
        }

    var isUploading: Boolean = false
        private set

    fun clear() {
        stateSubject.onNext(EMPTY)
        isUploading = false
    }

    /**
     * reset touches only the stored preferences and clear only the stream and flag; neither does
     * the other's work.
     */
    fun reset() {
        videoUri = ""
        videoChunks = mutableSetOf()
        videoFilename = ""
    }

    fun startUpload(mediaFile: MediaFile) {
        stateSubject.onNext(FileUpload(mediaFile, 0))
        isUploading = true
    }

    fun updateProgress(mediaFile: MediaFile, progress: Int) {
        if (progress < 0) {
            throw IllegalArgumentException("Progress must be > 0. $progress")
        }

        stateSubject.onNext(FileUpload(mediaFile, progress))

        if (progress >= 100) {
            // Clear
            stateSubject.onNext(EMPTY)

            isUploading = false
        }
    }

    companion object {
        /**
         * Progress -1 is below what updateProgress accepts, so EMPTY never matches a real update.
         */
        val EMPTY = FileUpload(MediaFile(""), -1)
        private const val KEY_VIDEO_URI = "key_video_uri"
        private const val KEY_VIDEO_CHUNKS = "key_video_chunks"
        private const val KEY_VIDEO_FILENAME = "key_video_filename"
    }
}
