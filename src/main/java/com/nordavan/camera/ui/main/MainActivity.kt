/*
 * Hosts the camera screen under two sliding panels: the bottom one shows the gallery and the top
 * one shows the profile or the login dispatcher. Each panel's state listener decides which
 * fragment gets the menu and visibility, whether the camera buttons are shown, and whether an
 * active flash is turned off. Record-button taps go through a throttled subject that toggles
 * recording. Touches on the swipe view are split between panel-opening swipes and camera zoom.
 * Recording-state callbacks lock both panels and keep the screen on. Every Rx subscription sits in
 * one CompositeDisposable, and the injected stores must be set in onCreate before any fragment is
 * chosen.
 */
package com.nordavan.camera.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.f2prateek.rx.preferences2.Preference
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.data.VideoRepository
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.ui.base.BaseActivity
import com.nordavan.camera.ui.base.Refreshable
import com.nordavan.camera.recording.CameraFragment
import com.nordavan.camera.recording.ZoomGestureHandler
import com.nordavan.camera.ui.galery.GalleryFragment
import com.nordavan.camera.ui.login.BaseLoginScreenFragment
import com.nordavan.camera.ui.login.DispatchLoginFragment
import com.nordavan.camera.ui.permissions.PermissionChecker
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.ui.profile.ProfileFragment
import com.nordavan.camera.ui.view.FragmentViewListener
import com.nordavan.camera.ui.view.ProfilePanelScrollHelper
import com.nordavan.camera.ui.view.RatingDialog
import com.nordavan.camera.ui.view.RecordStopButton
import com.nordavan.camera.ui.view.Tooltip
import com.nordavan.camera.ui.view.ViewPagerScrollHandler
import com.nordavan.camera.utils.CircleCropper
import com.nordavan.camera.utils.bindView
import com.nordavan.camera.utils.getVideoThumbnail
import com.nordavan.camera.utils.lazyNone
import com.nordavan.camera.videorecorder.CameraController
import com.nordavan.camera.videorecorder.OnFlashToggleListener
import com.nordavan.camera.videorecorder.RecordingState
import com.nordavan.camera.videorecorder.RecordingStateListener
import com.nordavan.camera.videorecorder.CameraAvailabilityCallback
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode.NONE

@SuppressLint("CheckResult")
class MainActivity : BaseActivity(), RecordingStateListener, FragmentViewListener, Refreshable,
        CameraAvailabilityCallback, OnFlashToggleListener, BaseLoginScreenFragment.OnUpClickedListener {


    /**
     * Called from the login screen's up action; collapsing the top panel brings the camera back
     * into view.
     */
    override fun onUp() {
        topPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
    }

    /**
     * Expanding the top panel fires its state listener, which runs the profile fragment's
     * PanelAction when it has one.
     */
    override fun refresh() {
        topPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * galleryIntent sets the flag that onCreate reads to open the gallery panel once layout has
     * run.
     */
    companion object Launcher {
        private const val EXTRA_SHOW_GALLERY = "show_gallery"

        fun galleryIntent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_SHOW_GALLERY, true)
            return intent
        }
    }

    /**
     * Pixel side of the square the gallery thumbnail is cropped to; the dimension is truncated to
     * an Int.
     */
    private val galleryButtonSize by lazy(NONE) {
        resources.getDimension(R.dimen.gallery_btn_size).toInt()
    }

    override fun getLayoutId() = R.layout.main_activity

    /**
     * These three stores are set by the app component's inject call in onCreate and must not be
     * read before it.
     */
    lateinit var userStore: UserPreferences

    lateinit var firstStartStore: FirstStartPreferences

    lateinit var repository: VideoRepository

    private val toolbar by bindView<Toolbar>(R.id.toolbar)

    // view for the gallery: displays GalleryFragment
    private val bottomPanel by bindView<SlidingUpPanelLayout>(R.id.bottomSlidingPanel)

    // view for the full profile screen: displays ProfileFragment
    private val topPanel by bindView<SlidingUpPanelLayout>(R.id.topSlidingPanel)

    /**
     * Set as the top panel's drag view in onCreate, so drags of the top panel start only from this
     * view.
     */
    private val topDragView by bindView<View>(R.id.topDragView)

    private val profileContainer by bindView<View>(R.id.profile_container)

    private val recordButton by bindView<RecordStopButton>(R.id.btnStopRecord)

    private val flashButton by bindView<ImageButton>(R.id.btnFlashMode)

    private val galleryButton by bindView<ImageButton>(R.id.btnGallery)

    private val switchCameraButton by bindView<ImageButton>(R.id.btnSwitchCamera)

    /**
     * Holds the activity's subscriptions; once dispose() has run, any later add disposes the new
     * subscription at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Record taps are pushed here so that onCreate can throttle them before toggling recording.
     */
    private val tapSubject = PublishSubject.create<Unit>()

    private lateinit var cameraFragment: CameraFragment

    private lateinit var galleryFragment: GalleryFragment

    /**
     * Either DispatchLoginFragment or ProfileFragment, as picked by createProfileFragment;
     * observeUserProfile replaces it when a non-empty user shows up.
     */
    private var profileFragment: Fragment? = null

    /**
     * Non-null once observeUserProfile has subscribed, which keeps it from subscribing a second
     * time.
     */
    private var userProfileSubscription: Disposable? = null


    private val cameraSwitchAnimation by lazyNone {
        AnimationUtils.loadAnimation(this, R.anim.ic_camera_switch_anim).apply {
            duration = 500
        }
    }

    /**
     * If any of CameraController.PERMISSIONS is denied, opens PermissionsActivity with request
     * code 2, which onActivityResult handles; otherwise the thumbnail loads right away.
     */
    private fun requestCameraPermissions() {
        val checker = PermissionChecker(this)
        if (checker.anyDenied(*CameraController.PERMISSIONS)) {
            PermissionsActivity.launchForResult(this, 2,
                    *CameraController.PERMISSIONS)
        } else {
            loadGalleryThumbnail()
        }
    }

    /**
     * Acts only while the stored user equals User.EMPTY and no subscription exists. Each later
     * non-empty user rebuilds the profile fragment and swaps it into profile_container.
     * commitAllowingStateLoss is used because this runs from onStop, where state may already be
     * saved and a plain commit would throw.
     */
    private fun observeUserProfile() {
        if (userStore.user.get() == User.EMPTY && userProfileSubscription == null) {
            disposables.add(userStore.user.asObservable().filter(NotGuestPredicate)
                    .subscribe {
                        profileFragment = createProfileFragment(userStore.user)
                        supportFragmentManager.beginTransaction()
                                .replace(R.id.profile_container, profileFragment!!).commitAllowingStateLoss()
                    }.also { userProfileSubscription = it })
        }
    }

    /**
     * Starts a chain: dismissing the first tooltip shows the second, and dismissing the second
     * shows the third. Dismissing the third stores isCameraTooltipsPresented, so onCreate skips
     * the chain on later launches.
     */
    private fun showFirstTooltip() {
        val tooltip = Tooltip.create(this).apply {
            setDismissListener(object : Tooltip.DismissListener {
                override fun onDismiss() {
                    showSecondTooltip()
                }
            })
            setLayout(R.layout.tooltip_camera_1)
            setCancelable(true)
        }
        tooltip.show()
    }

    private fun showSecondTooltip() {
        val secondTooltip = Tooltip.create(this).apply {
            setDismissListener(object : Tooltip.DismissListener {
                override fun onDismiss() {
                    showThirdTooltip()
                }
            })
            setLayout(R.layout.tooltip_camera_2)
            setCancelable(true)
        }
        secondTooltip.show()
    }

    private fun showThirdTooltip() {
        val thirdTooltip = Tooltip.create(this).apply {
            setDismissListener(object : Tooltip.DismissListener {
                override fun onDismiss() {
                    firstStartStore.isCameraTooltipsPresented = true
                }
            })
            setLayout(R.layout.tooltip_camera_3)
            setCancelable(true)
        }
        // Only the third tooltip is anchored to the record button and built before it is shown.
        thirdTooltip.anchorTo(recordButton).build().show()
    }

    /**
     * For each emitted video list, takes its first item (an empty list yields nothing) and
     * extracts that video's thumbnail. Null thumbnails are dropped, the rest are cropped to a
     * circle of galleryButtonSize, and the result is set on the gallery button on the main thread.
     * Extraction and cropping run on the io scheduler.
     */
    private fun loadGalleryThumbnail() {
        disposables.add(repository.rumbleVideos
                .flatMap(FirstItemMapper)
                .flatMap {
                    var output: Bitmap? = null
                    // A NumberFormatException from extraction is logged and shown in a snackbar;
                    // output stays null, so the item is skipped.
                    try {
                        output = getVideoThumbnail(this, it.videoUri)
                    } catch (ex: NumberFormatException) {
                        Timber.e(ex)
                        Snackbar.make(findViewById<LinearLayout>(R.id.contentView)!!,
                                getString(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
                    }
                    // A null bitmap becomes an empty observable, because RxJava 2 does not allow
                    // null items.
                    when (output) {
                        null -> Observable.empty()
                        else -> Observable.just(output)
                    }
                }
                .map { CircleCropper(galleryButtonSize, galleryButtonSize).crop(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { galleryButton.setImageBitmap(it) })
    }

    /**
     * Request code 2 matches the one passed to PermissionsActivity in requestCameraPermissions.
     * Result code 1 disposes the subscriptions and finishes. The gallery then gets the result and
     * the thumbnail is reloaded in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2) {
            if (resultCode == 1) {
                disposables.dispose()
                finish()
            }
            galleryFragment.onActivityResult(requestCode, resultCode, data)
            loadGalleryThumbnail()
        } else {
            // Other requests take the default path and are then forwarded to the profile fragment,
            // if one exists.
            super.onActivityResult(requestCode, resultCode, data)
            profileFragment?.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Back closes the expanded top panel first, then the expanded bottom panel. It leaves the
     * activity only when neither panel is expanded, disposing the subscriptions before it does.
     */
    override fun onBackPressed() {
        when {
            topPanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED ->
                topPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            bottomPanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED ->
                bottomPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            else -> {
                disposables.dispose()
                super.onBackPressed()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish()
        }

        super.onCreate(savedInstanceState)
        (application as RumbleApp).appComponent.inject(this)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        // On a fresh start all three fragments are created and added. After recreation the
        // fragment manager has already restored them, so they are looked up by container id;
        // adding them again would stack duplicates. userStore is usable here only because inject
        // ran just above.
        if (savedInstanceState == null) {
            cameraFragment = CameraFragment()
            galleryFragment = GalleryFragment()
            profileFragment = createProfileFragment(userStore.user)
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, cameraFragment)
                    .add(R.id.gallery_container, galleryFragment)
                    .add(R.id.profile_container, profileFragment!!).commit()
        } else {
            cameraFragment = supportFragmentManager.findFragmentById(R.id.container) as CameraFragment
            galleryFragment = supportFragmentManager.findFragmentById(R.id.gallery_container) as GalleryFragment
            profileFragment = supportFragmentManager.findFragmentById(R.id.profile_container)
        }

        // handle view pager
        bottomPanel.setScrollableViewHelper(ViewPagerScrollHandler())
        // EXPANDED gives the up arrow, the gallery title, the menu and the visible hint to the
        // gallery. COLLAPSED gives the menu and hint to the camera and shows its buttons. Any
        // other state, such as DRAGGING, sets both fragments' flags to false, keeps the gallery
        // title, and hides the camera buttons, which also switches a lit flash off.
        bottomPanel.addPanelSlideListener(object : SlidingUpPanelLayout.SimplePanelSlideListener() {
            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState,
                                             newState: SlidingUpPanelLayout.PanelState) {
                super.onPanelStateChanged(panel, previousState, newState)

                supportActionBar?.setDisplayHomeAsUpEnabled(newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                supportActionBar?.title =
                        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) ""
                        else getString(R.string.title_activity_gallery)

                galleryFragment.setMenuVisibility(newState == SlidingUpPanelLayout.PanelState.EXPANDED)
                galleryFragment.userVisibleHint = newState == SlidingUpPanelLayout.PanelState.EXPANDED
                cameraFragment.setMenuVisibility(newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                cameraFragment.userVisibleHint = newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                updateButtons(newState == SlidingUpPanelLayout.PanelState.COLLAPSED)

                // show rating dialog when opening Gallery
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // The rating dialog is created 200 ms after the gallery finishes opening,
                    // through a Handler on the main thread's looper.
                    Handler().postDelayed({ RatingDialog(this@MainActivity) }, 200)
                }
            }

            override fun onPanelSlide(panel: View, slideOffset: Float) {
                super.onPanelSlide(panel, slideOffset)
                // The gallery's app bar follows the drag using the panel's current slide offset.
                galleryFragment.applyAppbarOffset(slideOffset)
            }
        })

        // While the gallery is open, the record button only closes it; otherwise the tap goes to
        // tapSubject.
        recordButton.addOnClickListener(View.OnClickListener {
            if (bottomPanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                bottomPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            } else {
                tapSubject.onNext(Unit)
            }
        })

        topPanel.setScrollableViewHelper(ProfilePanelScrollHelper())
        topPanel.setDragView(topDragView)
        // An expanded profile hides swipeView so that touches reach the profile instead of the
        // swipe and zoom handlers. It also runs the fragment's PanelAction, if it has one, and
        // turns off a lit flash.
        topPanel.addPanelSlideListener(object : SlidingUpPanelLayout.SimplePanelSlideListener() {
            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState,
                                             newState: SlidingUpPanelLayout.PanelState) {
                super.onPanelStateChanged(panel, previousState, newState)

                Timber.d("onPanelStateChanged(): newState: %s", newState)
                val swipeView = findViewById<View>(R.id.swipeView)!!
                swipeView.visibility = if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // Copied to a local so the smart cast to PanelAction holds for the mutable
                // property.
                val profile = profileFragment
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED &&
                        profile is PanelAction) {
                    profile.perform()
                }

                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (cameraFragment.isFlashOn) {
                        cameraFragment.toggleFlashMode()
                    }
                }
            }
        })


        topPanel.addPanelSlideListener(SlidingPanelStateFixer(topPanel))

        requestCameraPermissions()

        // post defers the expansion until after the layout pass, so the panel is already measured
        // when it opens.
        if (intent != null && intent.getBooleanExtra(Launcher.EXTRA_SHOW_GALLERY, false)) {
            bottomPanel.post { bottomPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED }
        }

        // A swipe up opens the gallery and a swipe down opens the profile. Pinch factors go
        // straight to the camera zoom.
        val swipeHandler = SwipeGestureHandler(
                context = this,
                openBottom = { bottomPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED },
                openTop = { topPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED }
        )
        // Each pinch factor is passed unchanged to cameraFragment.setZoom.
        val zoomHandler = ZoomGestureHandler(this) {
            factor -> cameraFragment.setZoom(factor)
        }
        // PanelTouchListener tries a touch as a swipe first and hands it to zoom only if the swipe
        // handler returns false.
        findViewById<View>(R.id.swipeView)!!
                .setOnTouchListener(PanelTouchListener(
                        swipeHandler = swipeHandler, zoomHandler = zoomHandler
                ))

        // throttleFirst keeps the first tap in each 200 ms window and drops the rest. For example,
        // taps at 0, 120 and 250 ms toggle recording at 0 and at 250 only.
        disposables.add(tapSubject
                .throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    cameraFragment.toggleRecording()
                }
        )
        if (!firstStartStore.isCameraTooltipsPresented) {
            showFirstTooltip()
        }
    }

    /**
     * Disposing again here is harmless if onBackPressed or onActivityResult has already disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    fun onFlashClicked() {
        Timber.d("toggleFlashMode(): ")
        cameraFragment.toggleFlashMode()
    }

    fun onGalleryClicked() {
        bottomPanel.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * The up arrow only closes an open gallery, and the event is consumed in either case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if (bottomPanel.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    bottomPanel.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        d.g.a.d_2.j()
    }

    override fun onResume() {
        super.onResume()

        // Setup shaker for app feedback
        d.g.a.d_2(this)
                .a(d.g.a.d_2.g_2.NORMAL).b("App Feedback").a("feedback@mail.example")
    }

    override fun onStop() {
        super.onStop()
        // This runs on every stop; only the first while the user is EMPTY subscribes.
        observeUserProfile()
        d.g.a.d_2.j()
    }


    /**
     * The same Animation instance is restarted on every click.
     */
    fun onSwitchCameraClicked() {
        switchCameraButton.startAnimation(cameraSwitchAnimation)
        cameraFragment.switchCamera()
    }

    /**
     * The flash button needs both visible and cameraFragment.cameraAvailable to be shown. Hiding
     * the buttons, as happens whenever the gallery leaves COLLAPSED, also switches an active flash
     * off.
     */
    private fun updateButtons(visible: Boolean) {
        flashButton.visibility = if (visible && cameraFragment.cameraAvailable) View.VISIBLE else View.GONE
        galleryButton.visibility = if (visible) View.VISIBLE else View.GONE
        switchCameraButton.visibility = if (visible) View.VISIBLE else View.GONE

        if (!visible) {
            if (cameraFragment.isFlashOn) {
                cameraFragment.toggleFlashMode()
            }
        }
    }


    private fun setKeepScreenOn(keep: Boolean) {
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * The flash icon follows the flash state reported by the camera.
     */
    override fun onFlashChanged(flashOn: Boolean) {
        val resource = if (flashOn) R.drawable.ic_flash_on_32dp
        else R.drawable.ic_flash_off_32dp

        flashButton.setImageResource(resource)
    }

    /**
     * Compares only userId with User.EMPTY's: a matching id gives the login dispatcher, any other
     * id gives the profile.
     */
    private fun createProfileFragment(userPreference: Preference<User>): Fragment {
        val user = userPreference.get()
        return if (user.userId == User.EMPTY.userId) {
            DispatchLoginFragment()
        } else {
            ProfileFragment()
        }
    }

    /**
     * While RECORDING, neither panel can be dragged, the gallery button is invisible but keeps its
     * space, the switch button is gone, and the screen stays on. Any other state undoes this and
     * pulses the gallery button to 1.4x and back, 500 ms each way.
     */
    override fun onStateChanged(status: RecordingState) {
        val recording = status == RecordingState.RECORDING
        recordButton.setPlaying(recording)
        topPanel.isEnabled = !recording
        bottomPanel.isEnabled = !recording

        galleryButton.visibility = if (recording) View.INVISIBLE else View.VISIBLE
        galleryButton.isEnabled = !recording

        switchCameraButton.visibility = if (recording) View.GONE else View.VISIBLE

        setKeepScreenOn(recording)
        if (!recording) {
            galleryButton.animate().scaleX(1.4f).scaleY(1.4f)
                    .setDuration(500).withEndAction {
                        galleryButton.animate().scaleX(1f).scaleY(1f).setDuration(500)
                    }
        }
    }

    /**
     * Tells each panel which inner view scrolls so it can weigh drags against that content; any
     * other fragment type is ignored.
     */
    override fun onFragmentView(fragment: Fragment, scrollingView: View) {
        when (fragment) {
            is GalleryFragment -> bottomPanel.setScrollableView(scrollingView)
            is ProfileFragment -> topPanel.setScrollableView(scrollingView)
            is DispatchLoginFragment -> topPanel.setScrollableView(scrollingView)

        }
    }

    /**
     * Camera availability changes whether the flash button may show, so the buttons are
     * re-evaluated, with visibility depending on whether the gallery panel is collapsed.
     */
    override fun onFinished(cameraId: String, available: Boolean) {
        updateButtons(bottomPanel.panelState == SlidingUpPanelLayout.PanelState.COLLAPSED)
    }
}
