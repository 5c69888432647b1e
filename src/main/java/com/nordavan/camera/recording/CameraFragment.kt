/*
 * Drives a camera screen that previews and records video through a CameraController, which is
 * built in onActivityCreated and reports recording state and camera availability back here. Those
 * reports are forwarded to whichever of the host's listener interfaces the attaching context
 * implements. While recording, a self-reposting runnable updates the elapsed time each second and
 * the options menu is hidden. The preview starts in onResume, and onPause hands any running
 * recording to SaveVideoIntentService before stopping the preview. A user subscription swaps the
 * profile menu icon between green and gray.
 */
package com.nordavan.camera.recording

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.ui.base.BaseFragment
import com.nordavan.camera.ui.base.Refreshable
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.utils.AnalyticsTracker
import com.nordavan.camera.utils.formatDuration
import com.nordavan.camera.videorecorder.CameraController
import com.nordavan.camera.videorecorder.OnFlashToggleListener
import com.nordavan.camera.videorecorder.RecordingState
import com.nordavan.camera.videorecorder.RecordingStateListener
import com.nordavan.camera.videorecorder.CameraAvailabilityCallback
import com.nordavan.camera.videorecorder.SaveVideoIntentService
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.camera_fragment.*

class CameraFragment : BaseFragment(), RecordingStateListener, CameraAvailabilityCallback {
    // Built in onCreate; it reposts itself every second until onStateChanged removes it.
    private var durationTicker: Runnable? = null
    private var recordStartTime: Long = 0

    // Host callbacks set in onAttach only when the context implements each interface; otherwise
    // they stay null and forwarding is skipped.
    private var recordingListener: RecordingStateListener? = null
    private var profileNavigator: Refreshable? = null
    // Mirrors the success flag of the last onFinished report.
    var cameraAvailable = false
        private set

    private var cameraEventListener: CameraAvailabilityCallback? = null
    private var flashStateListener: OnFlashToggleListener? = null
    @Inject lateinit var userStore: UserPreferences
    private var userSubscription: Disposable? = null
    // Read by onPrepareOptionsMenu each time the menu is invalidated.
    private var profileIconRes = R.drawable.ic_profile_gray_bg

    private var cameraController: CameraController? = null
    private var locationClient: FusedLocationProviderClient? = null

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment
    }

    // Like the other controller calls, this throws NullPointerException if it runs before
    // onActivityCreated builds the controller.
    fun setZoom(factor: Float) {
        cameraController!!.setZoom(factor)
    }

    // The single record button either saves the running recording or starts a new one. A
    // RuntimeException from the controller is caught and logged instead of propagating.
    fun toggleRecording() {
        try {
            if (cameraController!!.isRecording) {
                saveRecording()
            } else {
                cameraController!!.startRecording()
                AnalyticsTracker.trackFilming(activity)
            }
        } catch (e: RuntimeException) {
            Timber.e(e)
        }
    }

    // Hands the current recording path to SaveVideoIntentService; it does nothing when not
    // recording or when there is no path, and it logs IllegalStateException.
    private fun saveRecording() {
        try {
            if (cameraController!!.isRecording) {
                val videoPath = cameraController!!.recordingPath
                if (videoPath != null) {
                    SaveVideoIntentService.enqueueSave(context!!, videoPath, Long.MAX_VALUE)
                }
            }
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    fun switchCamera() {
        Timber.d("onSwitchCameraClicked(): ")
        cameraController!!.switchCamera()
    }

    fun toggleFlashMode() {
        Timber.d("toggleFlashMode(): ")
        cameraController!!.toggleFlash()
        // The flash state is read after the toggle, so the listener receives the new value.
        flashStateListener?.onFlashChanged(cameraController!!.isFlashOn())
    }

    // Reports false while no controller exists.
    val isFlashOn: Boolean
        get() = cameraController?.isFlashOn() ?: false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val permissionChecker = PermissionChecker(context)
        locationClient = createLocationClient(permissionChecker)
        cameraController = CameraController(
            this, permissionChecker,
            texture, locationClient
        )
        // The controller reports back to this fragment, which forwards state and availability to
        // the host.
        cameraController!!.setRecordingListener(this)
        cameraController!!.setAvailabilityCallback(this)

        // Show the green profile icon while a user is signed in; a recreated view's call replaces
        // the earlier subscription.
        userSubscription?.dispose()
        // Because of distinctUntilChanged, the menu is invalidated only when the signed-in flag
        // flips, so two signed-in users in a row produce a single refresh.
        userSubscription =
            userStore.user
                .asObservable()
                .map(SignedInMapper)
                .distinctUntilChanged()
                .subscribe { signedIn ->
                    profileIconRes =
                        if (signedIn) R.drawable.ic_profile_green_bg else R.drawable.ic_profile_gray_bg
                    // Invalidation makes the system call onPrepareOptionsMenu, which loads the new
                    // icon.
                    activity!!.invalidateOptionsMenu()
                }
    }

    private fun createLocationClient(permissionChecker: PermissionChecker): FusedLocationProviderClient? {
        // When fine location is denied, the controller receives a null client.
        return if (permissionChecker.isDenied(Manifest.permission.ACCESS_FINE_LOCATION)) null
        else LocationServices.getFusedLocationProviderClient(context!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 2 returning result code 1 finishes the host activity; other request
            // codes go to the superclass.
            2 -> {
                if (resultCode == 1) {
                    activity!!.finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as RumbleApp).appComponent.inject(this)
        if (context is RecordingStateListener) {
            recordingListener = context
        }
        if (context is Refreshable) {
            profileNavigator = context
        }
        if (context is CameraAvailabilityCallback) {
            cameraEventListener = context
        }
        if (context is OnFlashToggleListener) {
            flashStateListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Elapsed time is measured from recordStartTime: a start at 1000 ms and a tick at 66000 ms
        // pass 65000 ms to formatDuration.
        durationTicker = object : Runnable {
            override fun run() {
                val duration = System.currentTimeMillis() - recordStartTime
                txtDuration.text = formatDuration(duration)
                txtDuration.postDelayed(durationTicker, TimeUnit.SECONDS.toMillis(1))
            }
        }
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.camera_menu, menu)
    }

    // Clears the recording and profile callbacks and ends the user subscription; the availability
    // and flash listeners stay set.
    override fun onDetach() {
        recordingListener = null
        profileNavigator = null
        userSubscription?.dispose()
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_profile) {
            // The profile item asks the host to refresh and consumes the click.
            profileNavigator?.refresh()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Saving runs first, so its isRecording check sees the controller's state before the
        // preview is stopped.
        saveRecording()
        cameraController!!.stopPreview()
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_profile).apply {
            icon = ResourcesCompat.getDrawable(resources, profileIconRes, context!!.theme)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        try {
            // A RuntimeException from the controller is logged, so resume still completes.
            cameraController!!.startPreview()
        } catch (e: RuntimeException) {
            Timber.e(e)
        }
    }

    // While recording, the timer is shown, the options menu is hidden and the user-visible hint is
    // cleared; any other state reverses all three.
    private fun updateRecordingUi(status: RecordingState) {
        val isRecording = status == RecordingState.RECORDING
        txtDuration.visibility =
            if (isRecording) View.VISIBLE else View.GONE
        setMenuVisibility(!isRecording)
        userVisibleHint = !isRecording
    }

    override fun onStateChanged(status: RecordingState) {
        recordingListener?.onStateChanged(status)
        // The UI updates run only while an activity is attached, because they touch views; the
        // host is notified either way.
        activity?.let {
            if (status == RecordingState.RECORDING) {
                // The timer restarts from zero each time RECORDING is reported.
                recordStartTime = System.currentTimeMillis()
                txtDuration.post(durationTicker)
            } else {
                txtDuration.removeCallbacks(durationTicker)
            }
            updateRecordingUi(status)
        }
    }

    // Stores availability before forwarding, so the host can read cameraAvailable from its
    // callback.
    override fun onFinished(cameraId: String, success: Boolean) {
        cameraAvailable = success
        cameraEventListener?.onFinished(cameraId, success)
    }

    private object SignedInMapper : Function<User, Boolean> {
        override fun apply(user: User): Boolean {
            // Any user other than User.EMPTY counts as signed in.
            return user != User.EMPTY
        }
    }
}
