/*
 * Lets a user edit the metadata of one stored media file, check it, and start its upload.
 * loadVideo stores the file's key, and every later setter, check and submit reads or rewrites that
 * file in the repository, so it has to run first. Title and description checks run local rules,
 * then ask the API whether the value is already taken. Only those duplicate checks are tracked in
 * disposables, so detach cancels them alone. A picked or generated thumbnail is sent as multipart
 * form data, and the returned reference is saved on the file.
 */
package com.nordavan.camera.ui.upload.videoinfo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.google.gson.JsonObject
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.ServerPreferences
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.di.MediaFileRepository
import com.nordavan.camera.data.mapper.UserMapper
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.remote.UploadService
import com.nordavan.camera.data.response.ErrorCheckTransformer
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.Random
import javax.inject.Inject

class VideoInfoPresenter @Inject constructor(
    private val api: ApiService,
    private val schedulers: StreamProvider,
    private val addressMapper: UserMapper,
    private val videoStore: MediaFileRepository,
    private val userStore: UserPreferences
) : BasePresenter<VideoInfoView>() {

    /**
     * Field-injected rather than passed to the constructor, and read only by uploadThumbnail: the
     * first gives the host prefix, the second performs the upload.
     */
    @Inject lateinit var serverStore: ServerPreferences
    @Inject lateinit var uploadApi: UploadService

    private val disposables = CompositeDisposable()

    /**
     * Repository key of the file being edited; loadVideo sets it.
     */
    private var videoKey: String = ""

    /**
     * A duplicate reply carries an integer "return" field, where 1 means already used:
     * {"return":1} maps to true and {"return":0} to false.
     */
    private object NewDescriptionDuplicateMapper : Function<JsonObject, Boolean> {
        override fun apply(it: JsonObject) = (it.get("return").asInt == 1)
    }

    /**
     * These loggers only print the stack trace, so a failed request changes nothing in the view.
     */
    private object DescriptionErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) = it.printStackTrace()
    }

    private object VideoNameErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) = it.printStackTrace()
    }

    private object VideoNameDuplicateMapper : Function<JsonObject, Boolean> {
        override fun apply(it: JsonObject) = (it.get("return").asInt == 1)
    }

    private object ProfileLoadErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) = it.printStackTrace()
    }

    private object TitleErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) = it.printStackTrace()
    }
    private object TitleDuplicateMapper : Function<JsonObject, Boolean> {
        override fun apply(it: JsonObject) = (it.get("return").asInt == 1)
    }

    private object DescriptionDuplicateMapper : Function<JsonObject, Boolean> {
        override fun apply(it: JsonObject) = (it.get("return").asInt == 1)
    }

    private object DescriptionCheckErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) = it.printStackTrace()
    }

    override fun attach(view: VideoInfoView) {
        super.attach(view)
        view.hideLoading()
    }

    /**
     * Cleared, not disposed: a disposed CompositeDisposable would cancel at once the duplicate
     * checks started after a later attach.
     */
    override fun detach() {
        disposables.clear()
        super.detach()
    }

    /**
     * Fetches the profile, maps it with the stored user's id and username, and writes the result
     * back to userStore; the subscription is not kept, so detach does not cancel it.
     */
    private fun refreshProfile() {
        val user = userStore.user.get()
        api
            .getProfileInfo()
            .compose(com.nordavan.camera.data.response.UserMapper(addressMapper, user.userId, user.username))
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({ userStore.user.set(it) }, ProfileLoadErrorLogger)
    }

    /**
     * Checks run in a fixed order, and the first failure shows one message and returns: no cookies
     * or empty user id, then incomplete profile, then unvalidated account, then title, then
     * description. Errors are cleared and startUpload called only when all pass.
     */
    fun submit() {
        val video = videoStore.getMediaFile(videoKey)

        val pendingUser = userStore.user.get()
        if (!userStore.hasCookies() || pendingUser.userId == User.EMPTY.userId) {
            view?.showLogin(4)
            return
        }
        if (!pendingUser.isComplete()) {
            view?.showRedirect(REDIRECT_ADDRESS)
            return
        }
        if (!pendingUser.isValidated) {
            view?.showResendActivation()
            // Reloads the profile so the stored isValidated flag can change before the next
            // submit.
            refreshProfile()
            return
        }

        val titleValid = isTitleValid(video.title)
        if (!titleValid) {
            return
        }
        val descriptionValid = isDescriptionValid(video.description)
        if (!descriptionValid) {
            return
        }

        view?.clearTitleError()
        view?.clearDescriptionError()
        view?.startUpload(video)
    }

    /**
     * Body of a duplicate check; buildParams("title", "My trip") gives {"key": "title", "value":
     * "My trip"}.
     */
    private fun buildParams(key: String, value: String) = mapOf(
        "key" to key,
        "value" to value
    )

    /**
     * Needs 3 to 100 characters and at least two words, and shows only the first rule broken: "Go"
     * is too short, while "Holiday" has seven characters but one word, so it is too few.
     */
    fun isTitleValid(videoName: String): Boolean {
        if (videoName.length < 3) {
            view?.showTitleTooShort()
            return false
        }
        if (videoName.length > 100) {
            view?.showTitleTooLong()
            return false
        }
        if (videoName.numberOfWords() <= 1) {
            view?.showTitleTooFew()
            return false
        }

        if (videoName.isEmpty()) {
            view?.clearTitleError()
            return false
        }

        return true
    }

    /**
     * Asks our server if the name is a duplicate. Does some simple checks locally first though.
     */
    fun checkTitle(videoName: String, skipValidation: Boolean) {
        // Skipping clears the title error and sends no request.
        if (skipValidation) {
            view?.clearTitleError()
            return
        }

        val isTitleValid = isTitleValid(videoName)
        // The server is asked only when the local rules pass; a non-duplicate reply leaves the
        // view as it is.
        if (isTitleValid) {
            val params = buildParams("title", videoName)
            val disposable = api
                .checkMediaDuplication(params)
                .map(VideoNameDuplicateMapper)
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe({
                    if (it) {
                        view?.showDuplicateTitle()
                    }
                }, VideoNameErrorLogger)

            // Tracked so detach cancels a pending check before its result reaches the view.
            disposables.add(disposable)
        }
    }

    /**
     * Asks our server if the description is a duplicate. Does some simple checks locally first though.
     */
    fun checkDescription(description: String, skipValidation: Boolean) {
        if (skipValidation) {
            view?.clearDescriptionError()
            return
        }

        val isDescValid = isDescriptionValid(description)
        if (isDescValid) {
            val params = buildParams("description", description)
            val disposable = api
                .checkMediaDuplication(params)
                .map(DescriptionDuplicateMapper)
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe({ if (it) view?.showDescriptionDuplicate() }, DescriptionCheckErrorLogger)

            disposables.add(disposable)
        }
    }

    /**
     * Returns a rough word count by splitting on whitespace.
     */
    fun String.numberOfWords() = trim().split("\\s".toRegex()).count()

    fun isDescriptionValid(description: String): Boolean {
        // Edge whitespace is trimmed before splitting, so " one two three four " counts 4 and is
        // too short; a fifth word makes it pass.
        if (description.numberOfWords() <= 4) {
            view?.showDescriptionTooShort()
            return false
        }
        return true
    }

    // Licences 5 and 7 (video management) mark the video as blocked.
    fun isVideoBlocked(): Boolean {
        val file = videoStore.getMediaFile(videoKey)
        return file.licenceId == 5 || file.licenceId == 7
    }

    /**
     * The key is stored before the view is filled, so later edits go to this file.
     */
    fun loadVideo(value: String) {
        videoKey = value
        val recording = videoStore.getMediaFile(videoKey)
        view?.showVideoInfo(
            title = recording.title,
            description = recording.description,
            tags = recording.tags,
            recordedBy = recording.recordedBy,
            recordedLocation = recording.recordedLocation,
            recordedWhen = recording.recordedWhen
        )
    }

    /**
     * For a gallery pick, the image is loaded through the content resolver, re-encoded as JPEG at
     * quality 100, and uploaded with its uri for display. For a generated thumbnail, the bytes
     * come from the "thumb" extra and are decoded into a bitmap for display. Any other request
     * code is ignored.
     */
    fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult(): rc: %d result: %d", requestCode, resultCode)
        if (requestCode == VideoInfoFragment.REQUEST_GALLERY) {
            Log.v("ProjectDetails", "REQUEST_PICK_IMAGE called")
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val cr = context.contentResolver
                    val bmp = MediaStore.Images.Media.getBitmap(cr, data.data)
                    val stream = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val byteArray = stream.toByteArray()
                    // The bytes are already copied out, so the bitmap can be freed before the
                    // upload starts.
                    bmp.recycle()

                    uploadThumbnail(byteArray, null, data.data)
                } catch (e: Exception) {
                    // Failures while reading the picked image are caught here and shown to no one.
                    if (e is NullPointerException || e is OutOfMemoryError) {
                        Timber.d(e)
                    }
                }
            }
        } else if (requestCode == VideoInfoFragment.REQUEST_THUMBNAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, this branch expects an intent that carries the "thumb" byte
                // array.
                val thumb = data!!.getByteArrayExtra("thumb")
                val bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.size)
                uploadThumbnail(thumb, bmp, null)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Timber.d("ON THUMBNAIL SELECTED CANCELED")
            }
        }
    }

    fun uploadThumbnail(image: ByteArray, bmp: Bitmap?, uri: Uri?) {

        // Upload is disabled while the thumbnail upload runs and enabled again after success or error.
        view?.apply {
            setUploadEnabled(false)
            showUploadStarted()
        }
        // Gives a number from 100000 to 199999, so a draw of 42 names the file "ct-<epoch
        // millis>-100042.png".
        var rand = Random().nextInt(100000)
        if (rand < 0) {
            rand *= -1
        }
        val fileName = "ct-" + Date().time + "-" + (100000 + rand) + ".png"

        val requestFile = image.toRequestBody("image/jpeg".toMediaType())

        val body = MultipartBody.Part.createFormData("customThumb", fileName, requestFile)
        val description = "cthumb".toRequestBody("text/plain".toMediaType())

        // The host is the server preference plus a fixed suffix; the file name goes both in the
        // cthumb query parameter and as the name of the form part.
        val urlBuilder = HttpUrl.Builder()
        urlBuilder.scheme("https")
        urlBuilder.addPathSegment("upload.php")
        urlBuilder.addQueryParameter("json", "1")
        urlBuilder.addQueryParameter("api", "1.3")
        urlBuilder.addQueryParameter("cthumb", fileName)
        urlBuilder.host(serverStore.server + ".media.example")
        val url = urlBuilder.build()

        Timber.d("UPLOAD URL $url")

        // Runs on io and reports on the main thread; it is not added to disposables, so it
        // continues after detach, and each view call is null-safe.
        uploadApi
            .uploadFile(url.toString(), body, description)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Timber.d("UPLOAD SUCCESS " + it.get("ref").asString)
                    // The server's "ref" becomes the stored thumbnail of the current file.
                    setThumbnail(it.get("ref").asString)

                    view?.apply {
                        setUploadEnabled(true)
                        showUploadFinished()
                        // Exactly one of bmp and uri is set by handleActivityResult, so the view
                        // shows whichever was passed.
                        if (bmp != null) showThumbnailBitmap(bmp) else showThumbnailUri(uri!!)
                    }
                },
                {
                    Timber.d("UPLOAD ERROR " + it.message)

                    view?.apply {
                        setUploadEnabled(true)
                        showUploadFinished()
                        showErrorMessage(it.message.orEmpty())
                    }
                }
            )
    }

    /**
     * Each setter reads the current file, copies it with one field changed, and saves the whole
     * object back.
     */
    fun setThumbnail(thumb: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(
            thumb = thumb
        ))
    }

    /**
     * The title is saved before validation, so a rejected value is still stored; its error is
     * cleared first, so only this validation's result is shown. The duplicate check then runs as
     * in checkTitle without the skip option.
     */
    fun setTitle(title: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(title = title))
        view?.clearTitleError()
        val titleValid = isTitleValid(title)
        if (!titleValid) {
            return
        }
        val params = buildParams("title", title)
        val disposable = api
            .checkMediaDuplication(params)
            .map(TitleDuplicateMapper)
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                if (it) {
                    view?.showDuplicateTitle()
                }
            }, TitleErrorLogger)

        disposables.add(disposable)
    }

    fun setTags(tags: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(
            tags = tags
        ))
    }

    /**
     * Same as setTitle: saved first, error cleared, then the local rule and, if it passes, a
     * duplicate check.
     */
    fun setDescription(description: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(
            description = description
        ))
        view?.clearDescriptionError()
        val isDescValid = isDescriptionValid(description)
        if (!isDescValid) {
            return
        }
        val params = buildParams("description", description)
        val disposable = api
            .checkMediaDuplication(params)
            .map(NewDescriptionDuplicateMapper)
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                if (it)
                    view?.showDescriptionDuplicate()

            }, DescriptionErrorLogger)

        disposables.add(disposable)
    }
    fun setRecordedBy(recordedBy: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(
            recordedBy = recordedBy
        ))
    }

    /**
     * This writes recordedLocation. setDateRecorded writes recordedWhen.
     */
    fun setRecordedAt(recordedAt: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(
            recordedLocation = recordedAt
        ))
    }
    fun setDateRecorded(dateRecorded: String) {
        videoStore.saveMediaFile(videoStore.getMediaFile(videoKey).copy(
            recordedWhen = dateRecorded
        ))
    }

    /**
     * Sends the stored user's email to the activation endpoint through ErrorCheckTransformer.
     * Loading is hidden in both outcomes; success shows the activated state, and failure shows the
     * error and logs it.
     */
    fun resendUserActivation() {
        view?.showLoading()

        val user = userStore.user.get()

        api
            .activateUser(user.email)
            .compose(ErrorCheckTransformer())
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                Timber.d("activateUser(): success")
                view?.hideLoading()
                view?.showActivated()
            }, {
                view?.hideLoading()
                view?.showError(it)
                logError(it, "activateUser()")
            })
    }
    companion object {
        /**
         * Step passed to showRedirect when the stored user's profile is incomplete.
         */
        const val REDIRECT_ADDRESS = 3
    }
}
