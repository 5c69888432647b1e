/*
 * Shows one video's stored record and its fetched details, and writes the fetched title and
 * description back to the local database. createIntent puts the video Uri under the "video_id"
 * extra. onCreate reads it back and hands it to the presenter's loadVideo, and the presenter then
 * calls showMediaFile, showMediaInfo and saveMediaInfo. Both show methods write the same name and
 * description views, so whichever result arrives last stays on screen.
 */
package com.nordavan.camera.ui.videodetails

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpActivity
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.data.db.MediaFileDao
import com.nordavan.camera.data.db.MediaFileMapper
import com.nordavan.camera.media.MediaInfo
import com.nordavan.camera.utils.bindView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.video_details_activity.*
import timber.log.Timber

class VideoDetailsActivity : MvpActivity<VideoDetailsView, VideoDetailsPresenter>(), VideoDetailsView {

    @Inject lateinit var mediaFileDao: MediaFileDao
    @Inject lateinit var mediaFileMapper: MediaFileMapper
    /**
     * createPresenter returns this field, and being lateinit it throws if read before the inject
     * call in setupViews.
     */
    @Inject lateinit var presenter: VideoDetailsPresenter

    override fun getLayoutId() = R.layout.video_details_activity

    /**
     * Null when the activity was started without the "video_id" extra, in which case the !! in
     * onCreate stops before anything loads.
     */
    private val videoUri: Uri? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<Uri>("video_id")
    }

    private val contentView by bindView<View>(R.id.content_view)
    private val loadingView by bindView<View>(R.id.loading_view)

    override fun setupViews() {
        (application as RumbleApp).appComponent.inject(this)
    }

    /**
     * The three resource arrays are parallel: the position of licenceId in licence_ids picks the
     * title and subtitle, so an id at position 2 shows titles[2] and subtitles[2].
     */
    private fun showLicence(licenceId: Int) {
        val licenceIds = resources.getIntArray(R.array.licence_ids)
        val titles = resources.getStringArray(R.array.licence_options_titles)
        val subtitles = resources.getStringArray(R.array.licence_options_subtitles)
        val index = licenceIds.indexOf(licenceId)
        txtLicence1.text = titles[index]
        txtLicence2.text = subtitles[index]
    }

    override fun showMediaFile(mediaFile: MediaFile) {
        Timber.d("showData(): %s", mediaFile)
        // -1 means no licence, so the licence views keep whatever text they already had.
        if (mediaFile.licenceId != -1) {
            showLicence(mediaFile.licenceId)
        }
        txtVideoName.textOrGone = mediaFile.title
        txtVideoDesc.textOrGone = mediaFile.description
        txtTags.textOrGone = mediaFile.tags
        txtRecordedBy.textOrGone = mediaFile.recordedBy
        txtRecordedAt.textOrGone = mediaFile.recordedLocation
        txtRecordedWhen.textOrGone = mediaFile.recordedWhen

        // Each label follows its value view, so an empty recordedBy hides both the value and its
        // label.
        txtRecordedByLabel.visibility = if (mediaFile.recordedBy.isEmpty()) View.GONE else View.VISIBLE
        txtRecordedAtLabel.visibility = if (mediaFile.recordedLocation.isEmpty()) View.GONE else View.VISIBLE
        txtRecordedWhenLabel.visibility = if (mediaFile.recordedWhen.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showMediaInfo(mediaInfo: MediaInfo) {
        // Earnings and status are set without any hiding, while title and description go through
        // textOrGone and replace what showMediaFile set.
        txtEarnings.text = mediaInfo.earnings
        txtStatus.text = getString(R.string.status_s, mediaInfo.status)

        txtVideoName.textOrGone = mediaInfo.title
        txtVideoDesc.textOrGone = mediaInfo.description
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        Timber.d("onCreate(): %s", videoUri)
        presenter.loadVideo(videoUri!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object IntentFactory {
        fun createIntent(context: Context, videoUri: Uri): Intent {
            val intent = Intent(
                context,
                VideoDetailsActivity::class.java
            )
            intent.putExtra("video_id", videoUri)
            return intent
        }
    }

    override fun createPresenter(): VideoDetailsPresenter {
        return presenter
    }

    /**
     * The presenter calls this from attach, not when data arrives.
     */
    override fun hideLoading() {
        contentView.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
    }

    // Sets the text and hides the view when the text is empty
    private var TextView.textOrGone: String
        get() {
            // Reading this property throws, so it can only be assigned.
            throw UnsupportedOperationException()
        }
        set(value) {
            // Visibility is reset on every assignment, so a later non-empty value shows a view
            // that an earlier empty value hid.
            this.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
            this.text = value
        }

    override fun saveMediaInfo(mediaInfo: MediaInfo) {
        // Stamps the Uri this screen was opened with onto the fetched details, and the stored
        // record is then looked up by that Uri.
        mediaInfo.videoUri = videoUri.toString()
        // Each record the lookup emits triggers one updateTitleAndDescription keyed by
        // mediaInfo.fid, not by the found record. ignoreElements drops the update's result, so
        // only completion or an error reaches the logging subscribers.
        mediaFileDao.findByVideoUri(mediaInfo.videoUri)
            .toFlowable()
            .toObservable()
            .flatMapSingle { Single.just(mediaFileDao.updateTitleAndDescription(mediaInfo.fid, mediaInfo.title, mediaInfo.description)) }
            .ignoreElements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateSuccessAction, UpdateErrorLogger)
    }

    private object UpdateSuccessAction : Action {
        override fun run() {
            Timber.d("Updated")
        }
    }

    private object UpdateErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Timber.d("NOT Updated $error")
        }
    }
}
