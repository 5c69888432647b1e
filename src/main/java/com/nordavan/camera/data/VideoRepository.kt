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
import f.a.b
import f.a.f0.g_2
import f.a.j_2
import f.a.o
import f.a.w
import java.io.IOException
import java.util.concurrent.Callable
import kotlin.LazyThreadSafetyMode.NONE

class VideoRepository(
    private val app: RumbleApp,
    private val briteResolver: d.i.b.a,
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
        private val UPLOAD_MERGER = g_2<List<VideoItem>, FileUpload, List<Uri>, List<VideoItem>> { videoItems, fileUpload, uploadedVideoIds ->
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
    val rumbleVideos: o<List<VideoItem>> by lazy(NONE) {
        briteResolver.a(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        "${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.DISPLAY_NAME} LIKE 'Rumble%'",
                        null,
                        "datetaken DESC",
                        true)
            .f(FunctionAdapter(VIDEO_ITEM_MAPPER))
            .let {
                o.a(
                    it,
                    uploadStore.state,
                    mediaFileDao.getAll().d().b { list -> o.a(list).d { Uri.parse(it.videoUri) }.j().g() },
                    UPLOAD_MERGER
                )
            }
    }

    /**
     * This is the complement of rumbleVideos by name. Zero-size entries appear in neither list.
     */
    val nonRumbleVideos: o<List<VideoItem>> by lazy(NONE) {
        briteResolver.a(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null,
                        "${MediaStore.Video.Media.SIZE} > 0 AND ${MediaStore.Video.Media.DISPLAY_NAME} NOT LIKE 'Rumble%'",
                        null,
                        "datetaken DESC",
                        true)
            .f(FunctionAdapter(VIDEO_ITEM_MAPPER))
            .let {
                o.a(
                    it,
                    uploadStore.state,
                    mediaFileDao.getAll().d().b { list -> o.a(list).d { Uri.parse(it.videoUri) }.j().g() },
                    UPLOAD_MERGER
                )
            }
    }

    fun fetchVideoDetails(videoUri: Uri): j_2<MediaInfo> {
        return mediaFileDao.observeMediaFile(videoUri.toString())
            .d()
            .b { api.getMediaInfo(it.fid)
                .a { count, e -> count < 2 && e is IOException }.g() }
            .d {
                // Without a usable "return" member, the stream fails with "Video not found!".
                val returnObj = if (it.b("return") && it.a("return").j()) {
                    it.a("return").d()
                } else {
                    throw Exception("Video not found!")
                }
                return@d gson.a(returnObj, MediaInfoDto::class.java)
            }
            .d {
                // Earnings get a "$" prefix, so 12.5 becomes "$12.5". When earnings are null,
                // MediaInfo keeps its default.
                if (it.earnings != null) {
                    MediaInfo(
                        it.fid,
                        it.status.value,
                        "$${it.earnings}",
                        it.title,
                        it.description
                    )
                } else {
                    MediaInfo(
                        it.fid,
                        it.status.value,
                        title = it.title,
                        description = it.description
                    )
                }
            }.c()
    }

    fun observeMediaFile(videoUri: Uri): o<MediaFile> {
        return mediaFileDao.observeMediaFile(videoUri.toString())
            .b { mediaFileMapper.toMediaFile(it) }
            .d()
    }

    fun markUploaded(apiKey: String, videoUri: String): b {
        return mediaFileDao.getMediaFile(videoUri)
            .b().d()
            .a { mediaFile -> api.changePassword(apiKey, mediaFile.fid)
                .a { w.a(mediaFileDao.delete(mediaFile)) } }
            .e()
    }

    /**
     * The row count returned by the resolver is discarded.
     */
    fun deleteVideo(videoUri: String): b = b.a(Callable { app.contentResolver.delete(Uri.parse(videoUri), null, null) })
}
