/*
 * Plays one video given as a URI string in the launch intent and offers share, delete and details
 * actions from the toolbar menu. Playback starts only when storage read permission is held;
 * otherwise a permission screen is launched and its result decides between playing and closing.
 * Menu actions go to the injected DeleteVideoPresenter, which calls back through the
 * DeleteVideoView methods, and choices from DeleteVideoDialog go back to the presenter. Sharing
 * reads the first MediaFile for the URI from VideoRepository and sends either its share link as
 * text or the local file itself.
 */
package com.nordavan.camera.ui.rumblevideoplayer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.mvp.MvpActivity
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.data.VideoRepository
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.ui.videodetails.VideoDetailsActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.rumble_video_player_activity.*
import timber.log.Timber

class RumbleVideoPlayerActivity :
    MvpActivity<DeleteVideoView, DeleteVideoPresenter>(),
    DeleteVideoView,
    DeleteVideoDialog.OnDeleteVideoClickedListener {

    /**
     * Injected in setupViews; createPresenter hands this same instance to the base class.
     */
    lateinit var presenter: DeleteVideoPresenter

    lateinit var videosRepository: VideoRepository

    override fun getLayoutId(): Int = R.layout.rumble_video_player_activity
    override fun createPresenter(): DeleteVideoPresenter = presenter

    /**
     * Read from the intent on first access and then cached; null when the extra is absent. NONE
     * skips locking, and every read here happens on the main thread, including the share consumer.
     */
    private val videoUri: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(ExtraVideoUri)
    }

    private val permissionsHelper by lazy(LazyThreadSafetyMode.NONE) { PermissionChecker(this) }

    override fun setupViews() {
        appComponent().inject(this)
    }

    /**
     * createIntent builds the start intent; the request code tags the permission screen's result
     * so onActivityResult can pick it out.
     */
    companion object Launcher {
        private const val ExtraVideoUri = "extra_video_uri"
        private const val RequestVideoPlayer = 3
        private val requiredPermissions = listOf(Manifest.permission.READ_EXTERNAL_STORAGE).toTypedArray()

        fun createIntent(context: Context, videoUri: String): Intent =
            Intent(context, RumbleVideoPlayerActivity::class.java)
                .putExtra(ExtraVideoUri, videoUri)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.setBackgroundDrawableResource(android.R.color.black)
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // If any required permission is missing, playback waits for the permission screen; the
        // spread operator passes the array as varargs.
        if (permissionsHelper.anyDenied(*requiredPermissions)) {
            PermissionsActivity.launchForResult(
                this,
                RequestVideoPlayer,
                *requiredPermissions
            )
        } else {
            playVideoView.setVideoUri(Uri.parse(videoUri))
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the permission request's result is handled: RESULT_CANCELED leads to playback, and
        // any other result code closes the player.
        if (requestCode == RequestVideoPlayer) {
            if (resultCode == Activity.RESULT_CANCELED) {
                playVideoView.setVideoUri(Uri.parse(videoUri))
            } else {
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.rumble_play_video_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_stats)
        // The stats item uses a custom action view, whose clicks do not reach
        // onOptionsItemSelected, so the listener goes on the view itself; each menu preparation
        // sets it again, replacing the earlier one.
        item.actionView.setOnClickListener {
            presenter.onDetailsRequested()
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                // Delete is skipped when no URI was passed, but the item still counts as handled.
                videoUri?.let { presenter.onDeleteRequested(it) }
                return true
            }
            R.id.action_share -> {
                presenter.onShareRequested()
                return true
            }
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun shareVideo() {
        // firstElement takes one emission and ends the stream, so later updates to the record do
        // not share again, and an empty stream shares nothing. subscribeOn applies to the source
        // wherever it is placed, so the lookup runs on io and the consumer on the main thread.
        videosRepository.observeMediaFile(Uri.parse(videoUri))
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<MediaFile> { mediaFile ->
                Timber.d("SHARE VIDEO URL " + mediaFile.shareUrl)
                // A non-empty share URL is sent as plain text with the title as subject; the
                // chooser opens only when some app can handle the intent, otherwise nothing
                // happens.
                if (mediaFile.shareUrl.isNotEmpty()) {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "text/plain"
                    share.putExtra(Intent.EXTRA_SUBJECT, mediaFile.title)
                    share.putExtra(Intent.EXTRA_TEXT, mediaFile.shareUrl)

                    if (share.resolveActivity(packageManager) != null) {
                        startActivity(Intent.createChooser(share, getString(R.string.action_share_video)))
                    }
                } else {
                    // Without a share URL the local file is shared as a stream, with its MIME type
                    // looked up through the content resolver.
                    val share = Intent(Intent.ACTION_SEND)
                    val uri = Uri.parse(videoUri)
                    share.type = contentResolver.getType(uri)
                    share.putExtra(Intent.EXTRA_STREAM, uri)

                    if (share.resolveActivity(packageManager) != null) {
                        startActivity(Intent.createChooser(share, getString(R.string.action_share_video)))
                    }
                }
            }, Consumer<Throwable> { showError(it) })
    }

    override fun showError(t: Throwable) {
        // Falls back to a generic string when the throwable has no message.
        val message = t.message ?: getString(R.string.err_something_went_wrong)
        Snackbar.make(contentView, message, Snackbar.LENGTH_LONG).show()
    }

    override fun showDeleteOptions(videoUri: String) {
        DeleteVideoDialog.newInstance(videoUri).show(supportFragmentManager, null)
    }

    /**
     * Cancelling needs no action; the player stays open.
     */
    override fun onDeleteCancelled() {

    }

    /**
     * After a completed delete there is nothing left to play, so the activity closes after the
     * toast.
     */
    override fun onDeleteSuccess() {
        Toast.makeText(this, R.string.video_deleted, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onDeleteFromPhone(videoUri: String) {
        presenter.deleteFromPhone(videoUri)
    }

    override fun onDeleteFromRumbleAndPhone(videoUri: String) {
        presenter.deleteFromRumbleAndPhone(videoUri)
    }

    override fun onDeleteFromRumbleOnly(videoUri: String) {
        presenter.deleteFromRumbleOnly(videoUri)
    }

    override fun showVideoDetails() {
        startActivity(VideoDetailsActivity.createIntent(this, Uri.parse(videoUri)))
    }

    override fun hideLoading() {
        contentView.visibility = View.VISIBLE
        loading_view.visibility = View.GONE
    }

    override fun showLoading() {
        // INVISIBLE rather than GONE keeps the content's space in the layout while the loading
        // view shows.
        contentView.visibility = View.INVISIBLE
        loading_view.visibility = View.VISIBLE
    }
}
