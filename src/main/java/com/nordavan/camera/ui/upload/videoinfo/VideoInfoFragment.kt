/*
 * Collects a title, description, tags and optional recording details for one video, checks them
 * through the presenter, then starts the upload service and returns to the main screen. Text edits
 * travel through 500 ms debounced streams into the presenter, and each stream enables the upload
 * button only when both fields pass. The presenter answers through the show and clear callbacks,
 * which set field errors and disable the button. A connectivity receiver and the text
 * subscriptions are set up in onViewCreated and released in onDestroyView, and the disposable set
 * is closed for good in onDetach. The injected fields must be filled by setupViews before
 * createPresenter or any other presenter call reads them.
 */
package com.nordavan.camera.ui.upload.videoinfo

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import butterknife.Action
import butterknife.ViewCollections

import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding3.widget.textChangeEvents
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.data.ServerPreferences
import com.nordavan.camera.data.UploadVideoService
import com.nordavan.camera.data.di.UploadPreferences
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.ui.login.LoginActivity
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.profile.ProfileActivity
import com.nordavan.camera.ui.upload.ForgotActivationDialog
import com.nordavan.camera.ui.upload.ForgotActivationDialog.OnResendUserActivationListener
import com.nordavan.camera.ui.upload.thumbnailpicker.ThumbnailPickerActivity
import com.nordavan.camera.utils.AnalyticsTracker
import com.nordavan.camera.utils.ConnectivityReceiver
import com.nordavan.camera.utils.fileSize
import com.nordavan.camera.utils.getVideoThumbnail
import com.nordavan.camera.utils.isWifiConnected

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.video_info_fragment.*

import timber.log.Timber

import java.io.InputStream
import java.util.concurrent.TimeUnit

class VideoInfoFragment : MvpFragment<VideoInfoView, VideoInfoPresenter>(), VideoInfoView, OnResendUserActivationListener,
        ConnectivityReceiver.ConnectivityListener {

    /**
     * Filled by app.appComponent.inject(this) in setupViews; because they are lateinit, reading
     * any of them before that throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: VideoInfoPresenter
    lateinit var uploadStore: UploadPreferences
    lateinit var rumbleApi: ApiService
    lateinit var serverStore: ServerPreferences

    /**
     * Read from the arguments under the key that newInstance writes; arguments!! throws if the
     * fragment was built without a bundle, and the NONE mode skips locking, so it should only be
     * read from the main thread.
     */
    private val videoUri: Uri? by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getParcelable<Uri>("extra_video_id")
    }
    /**
     * Kept in a field, so onViewCreated extracts a frame from the video only while no thumbnail
     * has been set yet.
     */
    private var thumbnailBitmap: Bitmap? = null

    private val connectivityReceiver = ConnectivityReceiver()
    private val disposables = CompositeDisposable()

    override fun createPresenter(): VideoInfoPresenter {
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.video_info_fragment
    }

    override fun setupViews() {
        val app = activity!!.application as RumbleApp
        app.appComponent.inject(this)
    }

    /**
     * When the presenter reports the video as blocked, the location and date fields get the
     * management hints, and the date field is then hinted as a social id instead of a date.
     */
    fun updateHints() {
        if (presenter.isVideoBlocked()) {
            tilVideoLocation.setHintText(getString(R.string.hint_management_video_location))
            editVideoLocation.setHint(R.string.hint_management_video_location)
            tilDateRecorded.setHintText(getString(R.string.hint_management_social_id))
            editDateRecorded.setHint(R.string.hint_management_social_id)
        } else {
            tilVideoLocation.setHintText(getString(R.string.hint_video_location))
            editVideoLocation.setHint(R.string.hint_video_location)
            tilDateRecorded.setHintText(getString(R.string.hint_recorded_date))
            editDateRecorded.setHint(R.string.hint_recorded_date)
        }
    }

    /**
     * Each value goes into the matching input layout; this only fills the fields and does not call
     * setUploadEnabled.
     */
    override fun showVideoInfo(title: String, description: String, tags: String, recordedBy: String, recordedLocation: String,
                               recordedWhen: String) {
        tilVideoName.setText(title)
        tilVideoDesc.setText(description)
        tilTags.setText(tags)
        tilRecordedBy.setText(recordedBy)
        tilVideoLocation.setText(recordedLocation)
        tilDateRecorded.setText(recordedWhen)
    }

    /**
     * These after-change handlers pass the raw text to the presenter without checking it;
     * validation happens in the debounced streams and the focus handlers.
     */
    fun afterDateRecordedChanged(editable: Editable) {
        presenter.setDateRecorded(editable.toString())
    }

    fun afterDescriptionChanged(editable: Editable) {
        presenter.setDescription(editable.toString())
    }

    fun afterRecordedAtChanged(editable: Editable) {
        presenter.setRecordedAt(editable.toString())
    }

    fun afterRecordedByChanged(editable: Editable) {
        presenter.setRecordedBy(editable.toString())
    }

    fun afterTagsChanged(editable: Editable) {
        presenter.setTags(editable.toString())
    }

    fun afterVideoTitleChanged(editable: Editable) {
        presenter.setTitle(editable.toString())
    }

    override fun showRedirect(requestCode: Int) {
        startActivityForResult(Intent(this@VideoInfoFragment.context,
            ProfileActivity::class.java), requestCode)
    }

    /**
     * Offline puts the offline error on both fields and disables upload; safe calls are used
     * because this callback can arrive when the views are gone.
     */
    override fun onConnectivityChanged(isConnected: Boolean) {
        if (!isConnected) {
            setUploadEnabled(false)
            tilVideoName?.error = getString(R.string.err_connection_offline)
            tilVideoDesc?.error = getString(R.string.err_connection_offline)

        } else {
            // Looks up the server name on the io scheduler and stores it in serverStore when the
            // response has a server key; failures only reach ErrorLogger.
            rumbleApi.getUrl("https://videohost.example/api/System/Server")
                    .doOnSuccess {
                        if (it.has("server")) {
                            val serverName = it.get("server").asString
                            serverStore.server = serverName
                            Timber.d("COMPLETE URL %s", serverStore.server + ".videohost.example")
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .subscribe({ }, ErrorLogger)

            // If a view is gone, the safe call yields null and toString() turns it into the
            // four-letter text null, which is what gets validated.
            val title = editVideoName?.text.toString()
            val description = editVideoDesc?.text.toString()
            // Clearing both errors also removes any title or description error the presenter set
            // earlier, so only isTitleValid and isDescriptionValid decide whether the button comes
            // back.
            tilVideoName?.error = null
            tilVideoDesc?.error = null
            if (presenter.isTitleValid(title)) {
                if (presenter.isDescriptionValid(description) &&
                        tilVideoName.isErrorShown == false &&
                        tilVideoDesc.isErrorShown == false) {
                    setUploadEnabled(true)
                }
            }
        }
    }

    override fun showUploadStarted() {
        thumb_loading_view.visibility = View.VISIBLE
    }

    override fun showUploadFinished() {
        thumb_loading_view.visibility = View.GONE
    }

    /**
     * A single stateless consumer for background failures; it logs only the localized message at
     * debug level.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Timber.d("Error " + error.localizedMessage)
        }
    }

    override fun showDescriptionTooShort() {
        tilVideoDesc.error = getString(R.string.err_description_too_short_5)
        setUploadEnabled(false)
    }

    /**
     * Every result goes to the presenter, including REQUEST_GALLERY, REQUEST_THUMBNAIL and the
     * codes passed to showLogin and showRedirect, and it decides what to do with each.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.handleActivityResult(context!!, requestCode, resultCode, data)
    }

    /**
     * The picker intent is built only when both the video URI and the context exist; its result
     * comes back under REQUEST_THUMBNAIL.
     */
    fun onChangeThumbnailClicked() {
        val thumbIntent = videoUri?.let { uri -> context?.let { ThumbnailPickerActivity.newIntent(it, uri) } }
        startActivityForResult(thumbIntent, REQUEST_THUMBNAIL)
    }

    /**
     * Pairs with registerReceiver and the debounced text subscriptions in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.unregisterReceiver(connectivityReceiver)
        // clear() rather than dispose() leaves the container usable, so a recreated view can add
        // new subscriptions.
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        // The text subscriptions ended with the view; this closes the set for good.
        disposables.dispose()
    }

    /**
     * The visibility of tilDateRecorded serves as the expanded flag, and all three optional fields
     * are shown or hidden together; hints are refreshed before showing so they match the blocked
     * state.
     */
    fun onExpandCollapseClicked() {
        if (tilDateRecorded.visibility == View.GONE) {
            updateHints()
            ViewCollections.run(arrayOf(tilRecordedBy, tilDateRecorded, tilVideoLocation), ShowAction)
            btnExpandColapse.setImageResource(R.drawable.ic_expand_less_black_24dp)
        } else {
            ViewCollections.run(arrayOf(tilRecordedBy, tilDateRecorded, tilVideoLocation), HideAction)
            btnExpandColapse.setImageResource(R.drawable.ic_expand_more_black_24dp)
        }
    }

    fun onGalleryClicked() {
        // ACTION_GET_CONTENT with an image MIME type lets any picker return an image; the result
        // arrives under REQUEST_GALLERY, which is 110.
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"
        startActivityForResult(galleryIntent, REQUEST_GALLERY)
    }

    override fun onResendActivationClicked() {
        Timber.d("onResendUserActivationClicked(): ")
        presenter.resendUserActivation()
    }

    override fun onResume() {
        super.onResume()
        // Registers this fragment with the receiver each time it resumes, so onConnectivityChanged
        // reaches the fragment that is currently showing.
        ConnectivityReceiver.setListener(this)
    }

    /**
     * Uses the same rule as the reconnect path: submit only when both texts are valid and neither
     * layout shows an error; otherwise the click does nothing and shows no message.
     */
    fun onUploadClicked() {
        val title = editVideoName?.text.toString()
        if (presenter.isTitleValid(title)) {
            val description = editVideoDesc?.text.toString()
            if (presenter.isDescriptionValid(description) &&
                    tilVideoName.isErrorShown == false &&
                    tilVideoDesc.isErrorShown == false) {
                presenter.submit()
            }
        }
    }

    /**
     * Passes the text and the focus flag to the presenter, which replies with a show or clear
     * callback for the description field.
     */
    fun onVideoDescriptionFocusChanged(hasFocus: Boolean) {
        val description = tilVideoDesc.textAsString
        presenter.checkDescription(description, hasFocus)
    }

    fun onVideoNameFocusChanged(hasFocus: Boolean) {
        val title = tilVideoName.textAsString
        presenter.checkTitle(title, hasFocus)
    }

    /**
     * textChangeEvents also emits the current text on subscribe. Each field is therefore validated
     * about 500 ms after the view is created, after the setUploadEnabled(false) at the end of this
     * method.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null URI becomes the text null here, because toString() is called on the nullable
        // value.
        presenter.loadVideo(videoUri.toString())
        styleOptionalInfo()

        // Paired with unregisterReceiver in onDestroyView; registering again without that call
        // would leave a second registration on the activity.
        activity?.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        disposables
                .add(editVideoName
                        .textChangeEvents()
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // The button is disabled first and enabled only if every check passes.
                            // Typing "a" and then "ab" within 500 ms yields a single event
                            // carrying "ab". An empty title clears its error but leaves the button
                            // disabled.
                            val title = editVideoName?.text.toString()
                            val description = editVideoDesc?.text.toString()
                            setUploadEnabled(false)
                            Timber.d("titleChanged: $title")
                            if (title.isEmpty()) {
                                tilVideoName.error = null
                            } else {
                                presenter.setTitle(title)
                                // The title layout's own error is not checked here, only the
                                // description layout's, along with both validity checks.
                                if (presenter.isTitleValid(title) &&
                                        presenter.isDescriptionValid(description) &&
                                        tilVideoDesc.isErrorShown == false) {
                                    setUploadEnabled(true)
                                }
                            }
                        })
        disposables
                .add(editVideoDesc
                        .textChangeEvents()
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // Mirrors the title stream: the description is stored in the
                            // presenter, and the button is enabled only when both texts are valid
                            // and the title layout shows no error.
                            val title = editVideoName?.text.toString()
                            val description = editVideoDesc?.text.toString()
                            setUploadEnabled(false)
                            Timber.d("descriptionChanged: $description")
                            if (description.isEmpty()) {
                                tilVideoDesc.error = null
                            } else {
                                presenter.setDescription(description)
                                if (presenter.isTitleValid(title) &&
                                        presenter.isDescriptionValid(description) &&
                                        tilVideoName.isErrorShown == false) {
                                    setUploadEnabled(true)
                                }
                            }
                        })
        // Skipped when a thumbnail already exists, such as one chosen before the view was
        // recreated.
        if (thumbnailBitmap == null) {
            try {
                thumbnailBitmap = getVideoThumbnail(context!!, Uri.parse(videoUri.toString()))
                selectedThumbnailImageView.setImageBitmap(thumbnailBitmap)
            } catch (e: NumberFormatException) {
                Timber.e(e)
                val message = getString(R.string.err_something_went_wrong)
                Snackbar.make(contentView, message, Snackbar.LENGTH_SHORT).show()
                setUploadEnabled(false)
            }
        }
        // The view always starts with upload disabled; the first debounced events, about 500 ms
        // later, decide whether it becomes enabled.
        setUploadEnabled(false)
    }

    override fun showDuplicateTitle() {
        tilVideoName.error = getString(R.string.err_duplicate_title)
        setUploadEnabled(false)
    }

    override fun showTitleTooLong() {
        tilVideoName.error = getString(R.string.err_title_too_long)
        setUploadEnabled(false)
    }

    override fun showTitleTooShort() {
        tilVideoName.error = getString(R.string.err_title_too_short)
        setUploadEnabled(false)
    }

    override fun showTitleTooFew() {
        tilVideoName.error = getString(R.string.err_title_words_count)
        setUploadEnabled(false)
    }

    override fun startUpload(mediaFile: MediaFile) {
        // Records the upload as initiated together with the licence id before any state changes.
        AnalyticsTracker.trackUploadStatus(activity, AnalyticsTracker.UploadStatus.Initiated, mediaFile.licenceId)
        Timber.d("startUpload(): %s", mediaFile)
        Timber.d("FILESIZE %s", mediaFile.videoUri.fileSize(activity!!))
        Timber.d("CONNECTION STATUS %s", activity?.isWifiConnected())
        // The stored upload URI and chunk set are reset before the service intent is built and
        // started.
        uploadStore.videoUri = ""
        uploadStore.videoChunks = mutableSetOf()
        val intent = UploadVideoService.createIntent(activity!!, mediaFile)

        // The activity is finished first; CLEAR_TASK with NEW_TASK then empties the task and
        // starts MainActivity's gallery as its new root.
        activity!!.startService(intent)
        activity!!.finish()

        val main = MainActivity.galleryIntent(context!!)
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(main)
    }

    override fun showLogin(requestCode: Int) {
        startActivityForResult(Intent(context, LoginActivity::class.java), requestCode)
    }

    override fun showLoading() {
        loading_view.visibility = View.VISIBLE
        contentView.visibility = View.INVISIBLE
    }

    override fun showThumbnailUri(data: Uri) {
        try {
            // openInputStream can return null, and use() accepts a nullable receiver, so the
            // stream is closed when one was opened.
            val imageStream: InputStream? = activity?.contentResolver?.openInputStream(data)
            thumbnailBitmap = imageStream.use { BitmapFactory.decodeStream(it) }
            selectedThumbnailImageView.setImageBitmap(thumbnailBitmap)
        } catch (e: Exception) {
            Toast.makeText(context!!, "Error loading thumbnail.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun showThumbnailBitmap(bitmap: Bitmap) {
        thumbnailBitmap = bitmap
        selectedThumbnailImageView.setImageBitmap(thumbnailBitmap)
    }

    override fun showErrorMessage(message: String) {
        Snackbar.make(contentView, "Upload error $message", Snackbar.LENGTH_SHORT).show()
    }

    override fun hideLoading() {
        loading_view.visibility = View.GONE
        contentView.visibility = View.VISIBLE
    }

    override fun showError(throwable: Throwable) {
        // Falls back to the generic error string when the throwable has no message.
        Snackbar.make(contentView, throwable.message ?: run { getString(R.string.err_something_went_wrong) },
            Snackbar.LENGTH_LONG).show()
    }

    /**
     * ShowAction and HideAction are stateless singletons that ViewCollections.run applies to each
     * view in the array, ignoring the index.
     */
    private object ShowAction : Action<View> {
        override fun apply(view: View, index: Int) {
            view.visibility = View.VISIBLE
        }
    }

    private object HideAction : Action<View> {
        override fun apply(view: View, index: Int) {
            view.visibility = View.GONE
        }
    }

    /**
     * Called from the debounced streams, connectivity callbacks and presenter callbacks, which can
     * arrive after the view is gone. In that case the synthetic lookup gives null, !! throws, and
     * the exception is logged rather than rethrown.
     */
    override fun setUploadEnabled(enabled: Boolean) {
        try {
            btnUpload!!.isEnabled = enabled
        } catch (e: Exception) {
            if (e is RuntimeException || e is NullPointerException) {
                Timber.e(e)
            }
        }
    }

    /**
     * The background span runs from 0 to the string's length, so the whole optional-info label is
     * highlighted in the primary color; requireContext() throws if the fragment is detached.
     */
    private fun styleOptionalInfo() {
        val modifiedString = getString(R.string.optional_info)
        val modifiedStringTV = txtAdditional
        val updatedString = SpannableString(modifiedString)
        val highlight = ResourcesCompat.getColor(
                resources,
                R.color.colorPrimary,
                requireContext().theme
        )
        updatedString.setSpan(BackgroundColorSpan(highlight), 0, modifiedString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        modifiedStringTV.text = updatedString
    }

    override fun clearDescriptionError() {
        tilVideoDesc.error = null
    }

    override fun showDescriptionDuplicate() {
        tilVideoDesc.error = getString(R.string.err_duplicate_description)
        setUploadEnabled(false)
    }

    /**
     * The target fragment, with request code 2, lets the dialog reach this fragment, which
     * implements its resend listener.
     */
    override fun showResendActivation() {
        ForgotActivationDialog().apply {
            setTargetFragment(this@VideoInfoFragment, 2)
        }.show(fragmentManager!!, null)
    }

    override fun clearTitleError() {
        tilVideoName.error = null
    }

    override fun showActivated() {
        Snackbar.make(contentView, R.string.check_your_email, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The two request codes tell the presenter whether a result came from the gallery (110) or
     * from the thumbnail picker (111).
     */
    companion object {
        val REQUEST_GALLERY = 110
        val REQUEST_THUMBNAIL = 111

        /**
         * Stores the URI under the same key that the lazy videoUri property reads.
         */
        fun newInstance(videoUri: Uri): Fragment {
            val fragment = VideoInfoFragment()
            val args = Bundle()
            args.putParcelable("extra_video_id", videoUri)
            fragment.arguments = args
            return fragment
        }
    }
}
