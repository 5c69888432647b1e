/*
 * Lets the user pick a thumbnail for a video and returns it as JPEG bytes in the result extra
 * "thumb" with RESULT_OK. onCreate resolves the video Uri and calls loadVideo, which hands the Uri
 * to the presenter to extract five preview frames and loads the Uri into two video views that the
 * seekbar scrubs together. When the select action is tapped, the presenter extracts the frame at
 * the seekbar position and calls back showSeekbarThumbnail, which sets the result and finishes. If
 * storage access is denied, the video views are filled later from onActivityResult.
 */
package com.nordavan.camera.ui.upload.thumbnailpicker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.ServerPreferences
import com.nordavan.camera.data.di.MediaFileRepository
import com.nordavan.camera.data.remote.UploadService
import com.nordavan.camera.mvp.MvpActivity
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.utils.width

import kotlinx.android.synthetic.main.thumbnail_picker_activity.*

import java.io.ByteArrayOutputStream

import javax.inject.Inject

class ThumbnailPickerActivity : MvpActivity<ThumbnailPickerView, ThumbnailPickerPresenter>(),
    ThumbnailPickerView {

    @Inject lateinit var presenter: ThumbnailPickerPresenter
    @Inject lateinit var videoStore: MediaFileRepository
    @Inject lateinit var uploadService: UploadService
    @Inject lateinit var serverStore: ServerPreferences

    /**
     * Tries the key written by newIntent first, then EXTRA_STREAM; if neither is present this is
     * null and onCreate loads nothing.
     */
    private val videoUri: Uri? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableExtra<Uri>("extra_video_id")
                ?: intent.getParcelableExtra(Intent.EXTRA_STREAM)
    }

    private val permissionChecker: PermissionChecker by lazy(LazyThreadSafetyMode.NONE) {
        PermissionChecker(this)
    }

    override fun getLayoutId() = R.layout.thumbnail_picker_activity

    override fun createPresenter() = presenter

    override fun setupViews() {
        (applicationContext as RumbleApp).appComponent.inject(this)
    }

    /**
     * Each index goes to one of five image views. The seekbar only becomes visible when the frame
     * for index 4 arrives, and any other index is printed and dropped.
     */
    override fun showThumbnail(thumb: Bitmap, index: Int) {
        when (index) {
            0 -> thumb1.setImageBitmap(thumb)
            1 -> thumb2.setImageBitmap(thumb)
            2 -> thumb3.setImageBitmap(thumb)
            3 -> thumb4.setImageBitmap(thumb)
            4 -> {
                thumb5.setImageBitmap(thumb);

                previewSeekbar.visibility = View.VISIBLE
            }
            else -> System.out.print("SOME ERROR OCCURED")
        }
    }

    /**
     * Compresses at JPEG quality 70 so the byte array fits in the result Intent, then finishes;
     * the preview image is set just before the activity closes.
     */
    override fun showSeekbarThumbnail(thumb: Bitmap, index: Int) {

        seekbarVideoView.imagePreview.setImageBitmap(thumb)

        val stream = ByteArrayOutputStream()
        thumb.compress(Bitmap.CompressFormat.JPEG, 70, stream)
        val bytearray = stream.toByteArray()

        val resultIntent = Intent().apply {
            putExtra("thumb", bytearray)
        }

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun showError() {
        Snackbar.make(thumbsContainer,
                getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 3 matches the one passed to PermissionsActivity in loadVideo.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_CANCELED) {
                videoUri?.let {
                    thumbnailVideoView.setVideoUri(it)
                    seekbarVideoView.setVideoUri(it)
                }
            } else {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the black window background is in place before the layout
        // is shown.
        window.setBackgroundDrawableResource(android.R.color.black)
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without a Uri the screen stays empty and no thumbnails are requested.
        videoUri?.let {
            loadVideo(it);
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.thumbnail_picker_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up navigation reports RESULT_CANCELED so the caller gets no "thumb" extra.
                setResult(RESULT_CANCELED)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val selectItem = menu.findItem(R.id.action_select)
        selectItem.actionView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Treats progress as a percentage of the duration; for example, a duration of
                // 60000 and progress 25 give 60000 * 25 / 100.0 = 15000.
                presenter.extractFrame(applicationContext, (thumbnailVideoView.videoView.duration * previewSeekbar.progress / 100.0f).toInt());
            }
        })
        return super.onPrepareOptionsMenu(menu)
    }

    override fun updateSelectionState(selected: Boolean, valid: Boolean) {

    }

    /**
     * Sets presenter.videoUri before extractThumbnails because extraction reads that property.
     */
    private fun loadVideo(uri: Uri) {
        // Largest start margin the seekbar preview may take, known once the thumbs row is laid out
        var offset = 0
        var width = 0
        presenter.videoUri = uri.toString()
        presenter.extractThumbnails(this)

        // The width callbacks can run after this method returns, so offset stays 0 until both the
        // thumb and the container widths are known.
        thumb1.width { thumbWidth ->
            val params = seekbarVideoViewContainer.layoutParams
            // Makes the moving preview exactly one thumb wide.
            params.width = thumbWidth
            seekbarVideoViewContainer.layoutParams = params

            width = thumbWidth;

            thumbsContainer.width { containerWidth ->
                offset = containerWidth - 25 - width
            }
        }
        // When permission is missing the Uri is not set here; onActivityResult handles request 3
        // instead.
        if (permissionChecker.anyDenied(*storagePermissions)) {
            PermissionsActivity.launchForResult(this, 3, *storagePermissions)
        } else {
            thumbnailVideoView.setVideoUri(uri)
            seekbarVideoView.setVideoUri(uri)
        }

        previewSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                // Both views move to the same percentage, so the preview under the seekbar tracks
                // the main view.
                thumbnailVideoView.seekToPercent(progress)
                seekbarVideoView.seekToPercent(progress)
                // Integer pixel position of the seekbar thumb; for example, width 800, progress
                // 50, max 100 and thumb offset 16 give 800 * 50 / 100 - 16 = 384.
                val seekbarTrackWidth = previewSeekbar.getMeasuredWidth() * previewSeekbar.getProgress() / previewSeekbar.getMax() - previewSeekbar.getThumbOffset();

                // The margin only changes while the position is between 20 and offset; outside
                // that range the preview keeps its last margin, and while offset is still 0 it
                // never moves.
                if(20 <= seekbarTrackWidth &&
                        offset >= seekbarTrackWidth){
                    val params = seekbarVideoViewContainer.getLayoutParams() as RelativeLayout.LayoutParams;
                    params.setMarginStart(seekbarTrackWidth);
                    seekbarVideoViewContainer.setLayoutParams(params);
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        });
    }

    companion object {
        /**
         * The same permissions are checked and then requested in loadVideo.
         */
        private val storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)


        fun newIntent(context: Context, videoUri: Uri): Intent {
            return Intent(context, ThumbnailPickerActivity::class.java).apply {
                putExtra("extra_video_id", videoUri)
            }
        }
    }
}
