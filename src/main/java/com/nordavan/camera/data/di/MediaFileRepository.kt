/*
 * Keeps MediaFile records in memory keyed by video URI and republishes the whole map after each
 * write so observers of a URI see its latest record. Reads and observations fall back to a fresh
 * MediaFile for an unknown URI instead of failing.
 */
package com.nordavan.camera.data.di

import com.nordavan.camera.data.MediaFile
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class MediaFileRepository {

    private val mediaFiles: MutableMap<String, MediaFile> = mutableMapOf()
    private val mediaFilesSubject: BehaviorSubject<Map<String, MediaFile>> =
        BehaviorSubject.createDefault(emptyMap())

    fun getMediaFile(videoUri: String): MediaFile {
        return mediaFiles[videoUri] ?: MediaFile(videoUri)
    }

    /**
     * Replaces any existing record for this URI with a new MediaFile, discarding whatever
     * saveMediaFile stored for it.
     */
    fun putMediaFile(videoUriString: String) {
        mediaFiles[videoUriString] = MediaFile(videoUriString)
        mediaFilesSubject.onNext(mediaFiles)
    }

    fun observeMediaFile(videoUri: String): Observable<MediaFile> {
        return mediaFilesSubject.map { mediaFiles ->
            mediaFiles[videoUri] ?: MediaFile(videoUri)
        }
    }

    fun saveMediaFile(mediaFile: MediaFile) {
        mediaFiles[mediaFile.videoUri] = mediaFile
        mediaFilesSubject.onNext(mediaFiles)
    }
}
