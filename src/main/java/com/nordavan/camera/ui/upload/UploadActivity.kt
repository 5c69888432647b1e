/*
 * Hosts the two-page upload wizard for one video URI taken from the launching intent, either from
 * its own extra or from a shared EXTRA_STREAM. On create it checks the read-storage permission. If
 * it is denied, the activity launches PermissionsActivity and builds the pager in
 * onActivityResult; otherwise it builds the pager at once. setupPager wires up the pager, the
 * progress tabs and the presenter, whose setFormStatus callbacks lock swiping and advance the
 * progress view.
 */
package com.nordavan.camera.ui.upload

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpActivity
import com.nordavan.camera.data.di.MediaFileRepository
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.ui.upload.licencing.LicenceFragment
import com.nordavan.camera.ui.view.WizardProgressView
import javax.inject.Inject
import timber.log.Timber
import kotlinx.android.synthetic.main.upload_activity.*

class UploadActivity : MvpActivity<UploadView, UploadPresenter>(), UploadView,
    LicenceFragment.LicenceFragmentListener {

    @Inject
    lateinit var presenter: UploadPresenter

    @Inject
    lateinit var videoStore: MediaFileRepository

    // Stays Uri.EMPTY when no usable extra arrived, and pager setup is skipped in that case.
    private var videoUri: Uri = Uri.EMPTY
    private val permissionsHelper: PermissionChecker by lazy(LazyThreadSafetyMode.NONE) {
        PermissionChecker(this)
    }

    override fun getLayoutId() = R.layout.upload_activity

    // Returns the injected field, so setupViews must have injected before this is read, or the
    // lateinit access throws.
    override fun createPresenter(): UploadPresenter = presenter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The permission screen's result 0 (RESULT_CANCELED) means granted, and sets up the pager
        // when a video was given.
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION
            && resultCode == Activity.RESULT_CANCELED
            && videoUri != Uri.EMPTY
        ) {
            setupPager(videoUri)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.hasExtra(EXTRA_VIDEO_URI) || intent.hasExtra(Intent.EXTRA_STREAM)) {
            try {
                // The activity's own extra wins over EXTRA_STREAM. An IllegalStateException while
                // reading is logged and leaves the URI empty.
                videoUri = intent.getParcelableExtra(EXTRA_VIDEO_URI)
                    ?: intent.getParcelableExtra(Intent.EXTRA_STREAM) ?: Uri.EMPTY
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Without the permission the pager is not built here; it is built on return from
        // PermissionsActivity.
        if (permissionsHelper.anyDenied(*permissions)) {
            PermissionsActivity.launchForResult(this, REQUEST_CODE_REQUEST_PERMISSION, *permissions)
        } else if (videoUri != Uri.EMPTY) {
            setupPager(videoUri)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the current URI string to the store when the activity is destroyed, including the
        // empty URI when no video was given.
        videoStore.putMediaFile(videoUri.toString())
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun setFormStatus(licenceAccepted: Boolean, formComplete: Boolean) {
        // Swiping stays locked until the licence is accepted. The pairs map to steps 0, 1 and 2;
        // false to true matches no branch and leaves completedStep unchanged.
        pager.swipeLocked = !licenceAccepted
        when (licenceAccepted to formComplete) {
            false to false -> wizardProgress.completedStep = 0
            true to false -> wizardProgress.completedStep = 1
            true to true -> wizardProgress.completedStep = 2
        }
    }

    override fun onLicenceAccepted() {
        // Moves to the video info page, which is index 1 in UploadPagerAdapter.
        pager.setCurrentItem(1, true)
    }

    private fun setupPager(uri: Uri) {
        pager.adapter = UploadPagerAdapter(this, supportFragmentManager, uri)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The progress view counts steps from 1, so page 0 shows as step 1.
                wizardProgress.step = position + 1
            }
        })
        wizardProgress.tabClickListener = object : WizardProgressView.OnTabClickListener {
            override fun onTabClick(position: Int) {
                // Tab 2, the info page, is refused with a snackbar while swipeLocked is set, which
                // mirrors an unaccepted licence.
                if (position == 2 && pager.swipeLocked) {
                    Snackbar.make(
                        pager,
                        R.string.err_form_incomplete,
                        Snackbar.LENGTH_LONG
                    ).show()
                    return
                }

                // Tab positions are 1-based, so tab 1 selects page 0.
                pager.setCurrentItem(position - 1, true)
            }
        }
        // Starts observing the stored file state, which drives setFormStatus and with it the swipe
        // lock and progress steps.
        presenter.loadFileState(uri.toString())
    }

    override fun setupViews() {
        (applicationContext as RumbleApp)
            .appComponent
            .inject(this)
    }

    companion object {

        private const val EXTRA_VIDEO_URI = "extra_video_id"
        /**
         * onActivityResult matches this code to recognise the result of the permission screen.
         */
        private const val REQUEST_CODE_REQUEST_PERMISSION = 3

        private val permissions = arrayOf(READ_EXTERNAL_STORAGE)

        fun newIntent(context: Context, videoUri: Uri): Intent {
            val intent = Intent(context, UploadActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_URI, videoUri)
            return intent
        }
    }
}
