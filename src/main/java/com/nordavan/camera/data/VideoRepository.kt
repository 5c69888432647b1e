package com.nordavan.camera.data

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import com.google.gson.Gson
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.db.MediaFileDao
import com.nordavan.camera.data.db.MediaFileMapper
import com.nordavan.camera.data.di.FileUpload
import com.nordavan.camera.data.di.UploadPreferences
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.dto.MediaInfoDto
import com.nordavan.camera.media.MediaInfo
import com.nordavan.camera.utils.formatDuration
import io.reactivex.Completable
import io.reactivex.functions.Function3
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.Callable
import kotlin.LazyThreadSafetyMode.NONE

class VideoRepository(
    private val app: RumbleApp,
    private val briteResolver: com.squareup.sqlbrite3.BriteContentResolver,
    private val uploadStore: UploadPreferences,
    private val mediaFileDao: MediaFileDao,
    private val api: ApiService,
    private val gson: Gson,
    private val mediaFileMapper: MediaFileMapper
) {
    companion object {
        private val VIDEO_ITEM_MAPPER = { cursor: Cursor ->
            val path = Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "${cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))}"
            )

            val name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
            val duration = formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)))
            VideoItem(path, name, duration)
        }

        // Marks the video currently uploading with its progress and the already uploaded ones as done
        private val UPLOAD_MERGER = Function3<List<VideoItem>, FileUpload, List<Uri>, List<VideoItem>> { videoItems, fileUpload, uploadedVideoIds ->
            if (fileUpload != UploadPreferences.EMPTY || uploadedVideoIds.isNotEmpty()) {
                videoItems.map { video ->
                    when {
                        // The stored URI is a string, so it is compared against the string form.
                        // An in-progress match wins over the uploaded flag.
                        video.videoUri.toString() == fileUpload.mediaFile.videoUri ->
                            video.copy(progress = fileUpload.progress)
                        // Compared as Uri objects, which were parsed from the stored strings.
                        uploadedVideoIds.contains(video.videoUri) ->
                            video.copy(fid = true)
                        else ->
                            video
                    }
                }
            } else {
                videoItems
            }
        }
    }

    /**
     * Not synchronized, so the first access must happen on one thread. Zero-size entries are
     * skipped, and the newest taken video comes first.
     */
    val rumbleVideos: Observable<List<VideoItem>> by lazy(NONE) {
        briteResolver.createQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        "${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.DISPLAY_NAME} LIKE 'Rumble%'",
                        null,
                        "datetaken DESC",
                        true)
            .mapToList(FunctionAdapter(VIDEO_ITEM_MAPPER))
            .let {
                Observable.combineLatest(
                    it,
                    uploadStore.state,
                    mediaFileDao.getAll().toObservable().flatMap { list -> Observable.fromIterable(list).map { Uri.parse(it.videoUri) }.toList().toObservable() },
                    UPLOAD_MERGER
                )
            }
    }

    /**
     * This is the complement of rumbleVideos by name. Zero-size entries appear in neither list.
     */
    val nonRumbleVideos: Observable<List<VideoItem>> by lazy(NONE) {
        briteResolver.createQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        "${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.DISPLAY_NAME} NOT LIKE 'Rumble%'",
                        null,
                        "datetaken DESC",
                        true)
            .mapToList(FunctionAdapter(VIDEO_ITEM_MAPPER))
            .let {
                Observable.combineLatest(
                    it,
                    uploadStore.state,
                    mediaFileDao.getAll().toObservable().flatMap { list -> Observable.fromIterable(list).map { Uri.parse(it.videoUri) }.toList().toObservable() },
                    UPLOAD_MERGER
                )
            }
    }

    fun fetchVideoDetails(videoUri: Uri): Maybe<MediaInfo> {
        return mediaFileDao.observeByVideoUri(videoUri.toString())
            .toObservable()
            .flatMap { api.getMediaInfo(it.fid)
                .retry { count, e -> count < 2 && e is IOException }.toObservable() }
            .map {
                // Without a usable "return" member, the stream fails with "Video not found!".
                val returnObj = if (it.has("return") && it.get("return").isJsonObject) {
                    it.get("return").asJsonObject
                } else {
                    throw Exception("Video not found!")
                }
                return@map gson.fromJson(returnObj, MediaInfoDto::class.java)
            }
            .map {
                // Earnings get a "$" prefix, so 12.5 becomes "$12.5". When earnings are null,
                // MediaInfo keeps its default.
                if (it.earnings != null) {
                    MediaInfo(
                        it.fid,
                        it.status?.name.orEmpty(),
                        "$${it.earnings}",
                        it.title.orEmpty(),
                        it.description.orEmpty()
                    )
                } else {
                    MediaInfo(
                        it.fid,
                        it.status?.name.orEmpty(),
                        title = it.title.orEmpty(),
                        description = it.description.orEmpty()
                    )
                }
            }.firstElement()
    }

    fun observeMediaFile(videoUri: Uri): Observable<MediaFile> {
        return mediaFileDao.observeByVideoUri(videoUri.toString())
            .map { mediaFileMapper.toMediaFile(it) }
            .toObservable()
    }

    fun deleteFromRumble(apiKey: String, videoUri: String): Completable {
        return mediaFileDao.findByVideoUri(videoUri)
            .toFlowable().toObservable()
            .flatMapSingle { mediaFile -> api.deleteContent(apiKey, mediaFile.fid)
                .flatMap { Single.just(mediaFileDao.delete(mediaFile)) } }
            .ignoreElements()
    }

    /**
     * The row count returned by the resolver is discarded.
     */
    fun deleteVideo(videoUri: String): Completable = Completable.fromCallable(Callable { app.contentResolver.delete(Uri.parse(videoUri), null, null) })
}
