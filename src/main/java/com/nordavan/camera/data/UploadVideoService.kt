/*
 * Uploads a picked video from a foreground service. It splits the content URI's bytes into
 * numbered chunks, asks the server to merge them, then submits the form fields for the video.
 * startUpload builds one RxJava chain: a reader emits the chunks not yet recorded in uploadStore,
 * and each is uploaded with one IOException retry. Only after every chunk succeeds do the merge
 * request, the form submission and a database insert run. Progress goes through uploadStore, whose
 * state stream moves the notification bar: chunks fill up to 80, merge sets 90 and submission 100.
 * A stored URI, filename and chunk set let a restart for the same file skip chunks already sent.
 */
package com.nordavan.camera.data

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.db.MediaFileDao
import com.nordavan.camera.data.db.MediaFileMapper
import com.nordavan.camera.data.di.UploadPreferences
import com.nordavan.camera.data.remote.UploadService
import com.nordavan.camera.data.response.UploadFinishTransformer
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivity
import com.nordavan.camera.utils.AnalyticsTracker
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.util.Random

class UploadVideoService : Service() {
    /**
     * Bytes per chunk: 262144 unless startUpload changes it from the measured upstream bandwidth.
     * The read buffer, the chunk count and every request use this value.
     */
    private var chunkSize = 262144

    override fun onCreate() {
        // The component fills the lateinit fields below, so injection has to finish before
        // onStartCommand can start an upload.
        super.onCreate()
        (application as RumbleApp).appComponent.inject(this)
        Timber.d("UploadVideoService oncreate CALLED %d", uploadedChunks.size)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends every notification progress subscription that startUpload added, so none posts
        // after the service is gone.
        progressSubscriptions.dispose()
        Timber.d("onDestory()")
    }

    override fun onBind(intent: Intent): IBinder? = null

    lateinit var api: UploadService
    lateinit var uploadStore: UploadPreferences
    lateinit var mediaFileMapper: MediaFileMapper
    lateinit var mediaFileDao: MediaFileDao
    lateinit var firstStartStore: FirstStartPreferences
    lateinit var serverStore: ServerPreferences
    /**
     * Indexes, as strings, of chunks the server has accepted. They are seeded from uploadStore
     * when resuming the same URI and written back after each chunk.
     */
    private var uploadedChunks = mutableSetOf<String>()

    /** The notification's progress subscriptions, one per upload, ended when the service goes. */
    private val progressSubscriptions = CompositeDisposable()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY lets the system recreate the service with a null intent, so only an intent
        // carrying a MediaFile starts an upload.
        if (intent != null) {
            intent.getParcelableExtra<MediaFile>(PARAM_ITEM)?.let {
                // Opening the content URI without a granted permission throws SecurityException;
                // it is logged and no upload chain is built.
                try {
                    startUpload(it)
                } catch (e: SecurityException) {
                    Timber.d(e)
                }
            }
        }
        return START_STICKY
    }

    private fun startUpload(mediaFile: MediaFile) {
        // The stored chunk set and filename are reused only when the stored URI equals this
        // file's, so chunk names match those the server already holds.
        var filename = ""
        if (uploadStore.videoUri == mediaFile.videoUri) {
            uploadedChunks = uploadStore.videoChunks.toMutableSet()
            filename = uploadStore.videoFilename
        }
        Timber.d("UPLOAD VIDEO CALLED %d", uploadedChunks.size)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android O on, the channel must exist before startForeground posts a notification on
        // it.
        createNotificationChannel(manager)

        val uploadingToText = getString(R.string.not_uploading_to, mediaFile.title)
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentTitle(getString(R.string.not_uploading))
            .setContentText(uploadingToText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(uploadingToText))
            .setSmallIcon(R.drawable.ic_file_upload)
            .setOnlyAlertOnce(true)
        // Going foreground with the progress notification keeps the service alive during the
        // upload; each exit path below calls stopForeground.
        startForeground(NOTIFICATION_ID, builder.build())

        val predicate =
            RetryPredicate.RETRY_CHECK

        // baseUrlBuilder is shared through the companion, so each upload sets the host on it
        // before building. The path and the json and api query parameters come from its
        // declaration.
        val baseUrl = with(baseUrlBuilder) {
            host("${serverStore.server}.videohost.example")
            build()
        }

        Timber.d("UPLOAD STARTED")
        try {
            val uri = Uri.parse(mediaFile.videoUri)
            // The stream is opened now but read only once the chain is subscribed on the io
            // scheduler. A FileNotFoundException from either open of the URI lands in the catch at
            // the end.
            val inputStream = BufferedInputStream(contentResolver.openInputStream(uri))
            // Size comes from the provider's file descriptor, as available() may count only what
            // is buffered. The reader later compares the bytes it read against this value.
            val fileSizeInBytes = contentResolver.openAssetFileDescriptor(uri, "r")!!.use { it.length }

            val mime = MimeTypeMap.getSingleton()
            // The extension for a generated filename comes from the provider's MIME type for this
            // URI.
            val mimeType = mime.getExtensionFromMimeType(contentResolver.getType(uri))

            // A new name is <millis>-<number from 100000 to 199999>.<extension>. It is stored at
            // once so that a resume sends chunks under the same name.
            if (filename == "") {
                filename = "${System.currentTimeMillis()}-${Random().nextInt(100_000) + 100_000}.$mimeType"
                uploadStore.videoFilename = filename
            }

            // Only an exact reported upstream value of 11264 or 51200 kbps changes the chunk size.
            // -1 or any other value keeps 262144 bytes.
            when (uploadBandwidth(this)) {
                128 * 88 -> chunkSize = 512 * 1024 // 512 KB
                256 * 200 -> chunkSize = 2 * 1024 * 1024 // 2 MB
            }

            // Rounds up so a partial last chunk counts: 1,000,000 bytes at 262144 per chunk is
            // 3.81, giving 4 chunks numbered 0 to 3. An empty file gives 0, and the reader then
            // completes at once.
            val chunkQty = Math.ceil(fileSizeInBytes.toDouble() / chunkSize).toLong()
            Timber.d("CHUNK QTY %d", chunkQty)

            loadLargeIcon(mediaFile, builder, manager)

            // Reads the stream in order, one buffer per read, and emits (index, bytes) for each
            // read whose index is not in uploadedChunks. At end of stream it completes only if the
            // bytes read equal the descriptor's length, otherwise it errors.
            val uploadPartsObservable = Observable.create(ObservableOnSubscribe<Pair<Int, ByteArray>> { emitter ->
                inputStream.use {
                    val buffer = ByteArray(chunkSize)
                    var bytesReadTotal = 0L
                    var chunk = 0

                    while (true) {
                        Timber.d("ADDING chunk %d", chunk)
                        // A read may return fewer bytes than the buffer holds; the index still
                        // advances by one per read.
                        val bytesRead: Int = it.read(buffer, 0, buffer.size)

                        if (bytesRead < 0) {
                            if (bytesReadTotal == fileSizeInBytes) {
                                emitter.onComplete()
                            } else {
                                emitter.onError(Exception("Failed to read! Read $bytesReadTotal out of $fileSizeInBytes"))
                            }
                            break
                        }

                        // Chunks accepted in an earlier run are read but not sent; their index and
                        // byte count still advance so later indexes keep their positions.
                        if (!uploadedChunks.contains(chunk.toString())) {
                            Timber.d("ADDING chunk %d", chunk)
                            Timber.d("CHUNK filename %s", filename)
                            // The next read reuses the buffer while flatMap may still be uploading
                            // this chunk, so each emission gets its own copy trimmed to bytesRead.
                            emitter.onNext(Pair(chunk, buffer.copyOf(bytesRead)))
                        }

                        chunk++
                        bytesReadTotal += bytesRead.toLong()
                    }
                }
            }).flatMap { (chunk, data) ->
                Timber.d("upload chunk $chunk")
                // flatMap starts each chunk's request without waiting for earlier ones. The part
                // is named index_filename, for example 2_<filename>, and chunkSize and chunkQty go
                // with every request.
                api.uploadChunk(
                    baseUrl.toString(),
                    data.toRequestBody(),
                    "${chunk}_$filename",
                    chunkSize,
                    chunkQty
                )
                    .retry(predicate)
                    .flatMap {
                        Timber.d("finished chunk $chunk")
                        // Each accepted chunk is added to the set and persisted with this file's
                        // URI, which is what lets startUpload skip it on a resume.
                        uploadedChunks.add(chunk.toString())
                        uploadStore.videoChunks = uploadedChunks
                        uploadStore.videoUri = mediaFile.videoUri
                        val string = it.string()
                        // A body reading FALSE in any case fails the chunk and with it the whole
                        // chain. Otherwise the pair carries a percentage and the body: with 10
                        // chunks, chunk 9 gives 9/10*80 = 72, so this stage stays below 80.
                        if (string.equals("FALSE", true)) {
                            Single.error<Pair<Int, String>>(Exception(string))
                        } else {
                            // chunk uploads cover the first 80% of the progress
                            Single.just(Pair<Int, String>(((chunk.toDouble() / chunkQty.toDouble() * 80).toInt()), string))
                        }
                    }
                    .toObservable()
            }.doOnNext {
                Timber.d(it.toString())
                // Each finished chunk writes its percentage to uploadStore, which drives the
                // notification bar. Chunks may finish out of order, so values arrive in completion
                // order.
                uploadStore.updateProgress(mediaFile, it.first)
            }.doOnError(
                ErrorLogger.ERROR_LOGGER
            )

            // Built here but subscribed only after every chunk is done. It asks the server to
            // merge, passing chunkQty as the index, one past the last chunk, with a body of
            // chunkSize bytes.
            val mergedAndSubmittedSingle = api.uploadChunkMerged(
                baseUrl.toString(),
                ByteArray(chunkSize).toRequestBody(),
                chunkQty.toInt(),
                filename,
                chunkSize,
                chunkQty
            )
                .retry(predicate)
                .flatMap(
                    MergeResponseParser.PARSER
                )
                .doOnSuccess {
                    Timber.d("Merged")
                    // A successful merge moves progress to 90, after the parser has turned a FALSE
                    // body into an error.
                    uploadStore.updateProgress(mediaFile, 90)
                }
                .flatMap {
                    // The merge result goes into the form as video[]. The field map is built
                    // twice, once for the log and once for the request, from the same inputs.
                    Timber.d("FIELDS ${createFieldMap(mediaFile, it)}")
                    // Submission posts to the same URL plus form=1, and UploadFinishTransformer
                    // shapes the reply. The retry comes after the transform, so it covers
                    // IOException failures from either the request or the transform.
                    api.submitFields(
                        baseUrl.newBuilder().addQueryParameter("form", "1").build().toString(),
                        createFieldMap(mediaFile, it)
                    )
                        .compose(UploadFinishTransformer())
                        .retry(predicate)
                }.doOnSuccess {
                    Timber.d("Submited")
                    uploadStore.updateProgress(mediaFile, 100)
                }
            uploadStore.startUpload(mediaFile)

            // Only this file's entries reach the notification. The subscription lasts until
            // onDestroy disposes it.
            progressSubscriptions.add(uploadStore.state.filter(MatchingFileFilter(mediaFile))
                .subscribe(ProgressUpdater(builder, manager)))


            // Subscribing starts everything: toList waits for all chunk uploads, then
            // ConstantSingleMapper drops the list and runs merge and submission. An error at any
            // stage goes straight to the error handler. Reading and requests run on io, and the
            // handlers run on the main thread.
            val uploadSubscription = uploadPartsObservable
                .toList()
                .flatMap(
                    ConstantSingleMapper(mergedAndSubmittedSingle)
                )
                .doOnSuccess {
                    // The final pair from submission is stored with the media file in the database
                    // before the success handler runs.
                    mediaFileDao.insert(mediaFileMapper.toEntity(mediaFile, it.first, it.second))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d(it.toString())
                    // Removes the progress notification before the success one is posted under the
                    // same id.
                    stopForeground(true)

                    firstStartStore.isVideoUploadFinished = true
                    firstStartStore.selectedLicence = mediaFile.licenceId.toLong()
                    showSuccessNotification(manager, mediaFile)

                    Timber.d("UPLOAD FINISHED")
                    AnalyticsTracker.trackUploadStatus(this, AnalyticsTracker.UploadStatus.Completed, mediaFile.licenceId)
                    // uploadStore.reset runs only after success; the error path calls clear
                    // instead.
                    uploadStore.reset()
                    stopSelf()
                }, {
                    Timber.d(it, "onError() %s", mediaFile)
                    AnalyticsTracker.trackUploadStatus(this, AnalyticsTracker.UploadStatus.Error, null)

                    // The error notification offers Resume, which restarts this service for the
                    // same file.
                    uploadStore.clear()
                    stopForeground(true)
                    showErrorNotification(manager, mediaFile, "Something went wrong, please contact support.")
                    stopSelf()
                })
        } catch (e: FileNotFoundException) {
            // Only the synchronous setup is caught here, when opening the URI fails; the
            // foreground notification already shown still has to be removed.
            stopForeground(true)
            AnalyticsTracker.trackUploadStatus(this, AnalyticsTracker.UploadStatus.Error, null)
            showErrorNotification(manager, mediaFile, e.message ?: getString(R.string.err_something_went_wrong))
            stopSelf()
        }
    }


    /**
     * Creating a channel whose id already exists adds no second one, so every upload can call
     * this; the runtime check guards older releases.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        manager: NotificationManager
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                getString(R.string.not_channel_video_upload), NotificationManager.IMPORTANCE_HIGH
            )
                .apply {
                    description = getString(R.string.not_channel_video_upload_desc)
                    enableLights(true)
                }
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Returns the active network's reported upstream bandwidth in kbps, or -1 below Android M or
     * when there is no active network.
     */
    fun uploadBandwidth(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (cm.activeNetwork != null) {
                val nc = cm.getNetworkCapabilities(cm.activeNetwork)
                return nc!!.linkUpstreamBandwidthKbps
            }
        }
        return -1
    }

    /**
     * The Maybe emits on io and the consumer runs on the main thread, where LargeIconSetter
     * reposts the notification with any bitmap received.
     */
    private fun loadLargeIcon(mediaFile: MediaFile, builder: NotificationCompat.Builder, manager: NotificationManager) {
        Maybe.create(
            EmptyBitmapEmitter.EMPTY_BITMAP
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                LargeIconSetter(
                    builder,
                    manager
                )
            )
    }


    private fun showErrorNotification(manager: NotificationManager, mediaFile: MediaFile, errorMessage: String?) {
        // Tapping the notification or its Resume action sends createIntent for the same file back
        // to this service. FLAG_CANCEL_CURRENT replaces any earlier pending intent with this
        // request code.
        val pendingIntent = PendingIntent.getService(
            this,
            UPLOAD_ERROR_REQUEST_CODE,
            createIntent(this, mediaFile),
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        // The exact network message gets a resume hint; a null message falls back to the generic
        // error string.
        val message = if (errorMessage == "Please check your network connection!") {
            "Please check your network connection! Once connected, tap here to resume uploading."
        } else {
            errorMessage
        } ?: getString(R.string.err_something_went_wrong)

        val retryAction = NotificationCompat.Action.Builder(R.drawable.ic_retry, "Resume", pendingIntent).build()

        // Posted under NOTIFICATION_ID, it replaces the progress notification, and auto-cancel
        // removes it once tapped.
        manager.notify(NOTIFICATION_ID, NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setCategory(NotificationCompat.CATEGORY_ERROR)
            .setContentTitle(getString(R.string.not_error))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_upload_error)
            .setAutoCancel(true)
            .addAction(retryAction)
            .build())
    }

    private fun showSuccessNotification(
        manager: NotificationManager,
        mediaFile: MediaFile
    ) {
        // Tapping the success notification opens the player on the local video URI.
        val pendingIntent = PendingIntent.getActivity(
            this,
            UPLOAD_SUCCESS_REQUEST_CODE,
            RumbleVideoPlayerActivity.createIntent(this, mediaFile.videoUri),
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        val message = getString(R.string.not_upload_success, mediaFile.title)

        manager.notify(NOTIFICATION_ID, NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentTitle(getString(R.string.not_success))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_upload_success)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build())
    }

    /**
     * The per-upload fields are added after the fixed formFields. On a shared key the later map
     * would win, but none of these keys appear in formFields.
     */
    private fun createFieldMap(film: MediaFile, videoId: String): Map<String, String> = formFields + mapOf(
        "title" to film.title,
        "description" to film.description,
        "video[]" to videoId,
        "featured" to film.licenceId.toString(),
        "infoWho" to film.recordedBy,
        "infoWhere" to film.recordedLocation,
        "infoWhen" to film.recordedWhen,
        "tags" to film.tags,
        "thumb" to film.thumb
    ).also {
        Timber.d("CREATE FIELD MAP %s", formFields)
    }

    companion object {
        /**
         * Shared with LargeIconSetter and ProgressUpdater, so every post replaces the same
         * notification.
         */
        internal const val NOTIFICATION_ID = 10
        private const val NOTIFICATION_CHANNEL_ID = "notifications_upload"
        private const val UPLOAD_ERROR_REQUEST_CODE = 2
        private const val UPLOAD_SUCCESS_REQUEST_CODE = 3
        private const val PARAM_ITEM = "extra_video"
        /**
         * One mutable builder shared by all uploads; startUpload sets the host on it before each
         * build.
         */
        private val baseUrlBuilder = HttpUrl.Builder()
            .scheme("https")
            .addPathSegment("upload.php")
            .addQueryParameter("json", "1")
            .addQueryParameter("api", "1.3")

        /**
         * Sent with every form submission, ahead of the file's own fields.
         */
        private val formFields = mapOf(
            "mobileUpload" to "1",
            "terms" to "1",
            "rights" to "1",
            "app[0]" to "Clip Recorder",
            "app[1]" to "1.3.8.79"
        )

        /**
         * Carries the media file as a parcelable extra under PARAM_ITEM, which onStartCommand
         * reads back. The Resume action uses the same intent.
         */
        fun createIntent(context: Context, mediaFile: MediaFile): Intent {
            val intent = Intent(context, UploadVideoService::class.java)
            intent.putExtra(PARAM_ITEM, mediaFile)
            return intent
        }

    }


}
