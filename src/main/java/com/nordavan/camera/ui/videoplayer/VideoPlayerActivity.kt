package com.nordavan.camera.ui.videoplayer

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.mvp.MvpActivity
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.thumbs.ResultCallback
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.ui.upload.UploadActivity
import com.nordavan.camera.ui.view.PlayVideoView
import com.nordavan.camera.ui.view.Tooltip
import com.nordavan.camera.utils.FFmpegHelper
import com.nordavan.camera.utils.VideoFrameExtractor
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Screen for viewing and performing actions upon a video
 */
class VideoPlayerActivity : MvpActivity<VideoPlayerView, VideoPlayerPresenter>(), VideoPlayerView, ResultCallback {

    /**
     * The presenter which implements the actual "business logic"
     */
    @Inject
    lateinit var presenter: VideoPlayerPresenter

    /**
     * First start store to provide tooltips.
     */
    @Inject
    lateinit var firstStartStore: FirstStartPreferences

    /**
     * URI location of the video file
     */
    private val videoUri: String? by lazy(LazyThreadSafetyMode.NONE) {
        // Null when the intent was not built with newIntent. Read once on first access and cached
        // for the life of the activity.
        intent.getStringExtra(EXTRA_VIDEO_URI)
    }

    /**
     * View that plays the video and holds the selected trim range
     */
    private val playerView: PlayVideoView by lazy(LazyThreadSafetyMode.NONE) {
        // Must not be read before the layout is inflated, or the non-null type fails on first
        // access.
        findViewById<PlayVideoView>(R.id.playVideoView)
    }

    /**
     * Checks whether the storage permission still has to be granted
     */
    private val permissionsHelper: PermissionChecker by lazy(LazyThreadSafetyMode.NONE) {
        PermissionChecker(this)
    }

    /**
     * The layout of this screen
     */
    override fun getLayoutId(): Int = R.layout.video_player_activity

    /**
     * provides the activity with its presenter
     */
    override fun createPresenter(): VideoPlayerPresenter {
        // Reading presenter before component.inject has run throws
        // UninitializedPropertyAccessException.
        return presenter
    }

    /**
     * Injects the dependencies of this screen
     */
    override fun setupViews() {
        appComponent().inject(this)
    }

    override fun closeScreen() {
        finish()
    }

    override fun uploadVideo() {
        try {
            // parseId throws NumberFormatException unless the last path segment is a number, so a
            // URI without a numeric id never reaches the upload screen.
            ContentUris.parseId(Uri.parse(videoUri))
            startActivity(UploadActivity.newIntent(this, Uri.parse(videoUri)))
        } catch (ex: NumberFormatException) {
            Snackbar.make(playerView, getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun shareVideo() {

        // create a new intent and add our uri as the one to share
        val share = Intent(Intent.ACTION_SEND)
        val videoUri = Uri.parse(videoUri)
        // getType can return null when the resolver knows no type for this URI, leaving the share
        // intent without a MIME type.
        share.type = contentResolver.getType(videoUri)
        share.putExtra(Intent.EXTRA_STREAM, videoUri)

        // The chooser is only shown when some app can handle the send intent; otherwise sharing
        // does nothing.
        if (share.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(share, getString(R.string.action_share_video)))
        }
    }

    override fun showError(throwable: Throwable) {
        // Falls back to the generic message when the throwable carries no message.
        Snackbar.make(findViewById<Toolbar>(R.id.toolbar), throwable.message ?: getString(R.string.err_something_went_wrong), Snackbar.LENGTH_LONG).show()
    }

    override fun showDeleteConfirm() {
        // Nothing is removed until the positive button is pressed; cancel only dismisses the
        // dialog.
        AlertDialog.Builder(this)
                .setTitle(R.string.dialog_confirm_delete)
                .setMessage(R.string.dialog_delete_video_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.btn_delete) { _, _ ->
                    presenter.deleteVideo(videoUri!!)
                }.create()
                .show()

    }

    /**
     * Sets up the toolbar, then either asks for the storage permission or plays the video
     * given by the URI in the intent
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // set the background to a solid black color
        window.setBackgroundDrawableResource(android.R.color.black)

        super.onCreate(savedInstanceState)

        // setup toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        // Non-null here because a toolbar was set as the action bar on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Request code 3 must match the check in onActivityResult. Playback starts here only if
        // nothing is denied; otherwise it waits for that result.
        if (permissionsHelper.anyDenied(*storagePermissions)) {
            PermissionsActivity.launchForResult(this, 3, *storagePermissions)
        } else {
            playerView.setVideoUri(Uri.parse(videoUri))
        }

        // Show tooltip after 500ms
        Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::showTooltip)
    }

    /**
     * The menu allows the user to perform actions on the current video.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.play_video_menu, menu)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val upload = menu.findItem(R.id.action_upload)
        // Clicks on an action view bypass onOptionsItemSelected, so upload is wired here. The
        // listener is replaced each time the menu is prepared.
        upload.actionView.setOnClickListener {
            // trim the selected range and upload the result afterwards,
            // otherwise ask to upload the video as it is
            if (playerView.isTrimmed()) {
                // The true flag comes back through onResult as saveAndUpload, so the trimmed file
                // goes on to the upload screen.
                FFmpegHelper.trimVideo(this, Uri.parse(videoUri), File(VideoFrameExtractor.newOutputPath()), playerView.startPosition, playerView.endPosition, true, this)
            } else {
                presenter.requestUpload()
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Handles the Save action by trimming the video to the selected range
     */
    fun trimVideo() {
        if (playerView.isTrimmed()) {
            // The false flag comes back through onResult, which then closes the screen without
            // uploading.
            FFmpegHelper.trimVideo(this, Uri.parse(videoUri), File(VideoFrameExtractor.newOutputPath()), playerView.startPosition, playerView.endPosition, false, this)
        } else {
            Snackbar.make(playerView, R.string.err_crop_video, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Upon saving the trimmed selection, jump on to the upload page if requested
     */
    override fun onResult(result: String?, saveAndUpload: Boolean?) {
        // Throws if the callback passes a null flag.
        handleTrimResult(result, saveAndUpload!!)
    }

    /**
     * decides what to do after a video is done being trimmed.
     * In this case, we need to decide whether to upload or close this screen
     *
     * @param result the URI of the trimmed video, or null if trimming failed
     * @param saveAndUpload whether the user wants to upload or not
     */
    fun handleTrimResult(result: String?, saveAndUpload: Boolean) {
        // A null result means trimming failed. The error is shown and the screen is closed.
        if (result == null) {
            Snackbar.make(playerView, getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
            finish()
            return
        }

        Timber.d("Video trim finished $result")
        // A result whose last segment is not numeric makes parseId throw. The screen then stays
        // open with an error instead of opening the upload screen.
        try {
            // we arrive here once the trimmed video has been saved to disk
            // here, we either go to the upload activity or close this screen
            if (saveAndUpload) {
                // jump into the upload activity with the trimmed video
                ContentUris.parseId(Uri.parse(result))
                startActivity(UploadActivity.newIntent(this, Uri.parse(result)))
                finish()
            } else {
                // close this screen
                finish()
            }

        } catch (ex: NumberFormatException) {
            // report the error when the URI holds no video id
            Timber.e(ex)
            Snackbar.make(playerView, getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
        }

    }

    /**
     * Handles the save/delete/share options
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_save -> {
                trimVideo()
            }
            R.id.action_delete -> {
                presenter.requestDelete()
            }
            R.id.action_share -> {
                presenter.requestShare()
            }
            else -> {
                // Unhandled items go to the superclass; every handled item returns true.
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 3 is the request code passed to PermissionsActivity in onCreate.
        if (requestCode == 3) {

            // Only RESULT_CANCELED starts playback; any other result closes the screen.
            if (resultCode == Activity.RESULT_CANCELED) {
                playerView.setVideoUri(Uri.parse(videoUri))
            } else {
                finish()
            }
        }
    }

    private fun showTooltip() {
        try {
            // The flag is set only from the tooltip listener, so the tooltip shows on every open
            // until that listener has run.
            if (!firstStartStore.isVideoTooltipsPresented) {
                val tooltip = Tooltip.create(this)
                tooltip.setListener {
                    firstStartStore.isVideoTooltipsPresented = true
                }
                tooltip.setLayout(R.layout.tooltip_video)
                tooltip.show()
            }
        } catch (e: NullPointerException) {
            // A NullPointerException while building or showing the tooltip is logged and not
            // rethrown.
            Timber.e(e)
        }
    }

    companion object {

        /** Extra for the Video Player holding the URI of the video */
        private const val EXTRA_VIDEO_URI = "extra_video_uri"

        private val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

        /**
         * Acts as the main constructor for the VideoPlayerActivity.
         * Passing the video URI is taken care of here (in place of manually
         * setting it within the Bundle).
         *
         * @param context the activity or application context
         * @param videoUri the URI of the video to play
         *
         * @return the intent to pass to startActivity
         */
        fun newIntent(context: Context, videoUri: String): Intent {
            // The URI is stored as a plain string and parsed again at each use.
            val newIntent = Intent(context, VideoPlayerActivity::class.java)

            // add the video URI to the intent as a plain string
            newIntent.putExtra(EXTRA_VIDEO_URI, videoUri)

            return newIntent
        }
    }
}
