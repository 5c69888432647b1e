/*
 * Robolectric tests drive the camera screen on a phone with two shadow Camera2 devices, registered
 * before each test as back "0" and front "1". launch() optionally grants the permissions, follows
 * DispatchActivity to MainActivity, then hands the TextureView a surface. RepeatingRequestShadow
 * stores the last repeating CaptureRequest and the id of its camera in static fields, which
 * phone() clears and tests read for flash, crop region and active camera. Helpers run the fake
 * main looper, step panel animations, find texts, tap and send touch gestures. The tests cover
 * tooltips, permission denial, recording and saving, zoom, panels, the rating prompt and the
 * shake-to-mail feature.
 */
package com.nordavan.camera.ui.main

import android.Manifest
import android.content.Context
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.ui.galery.FakeMediaStore
import com.nordavan.camera.ui.login.DispatchLoginFragment
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.videorecorder.CameraController
import com.nordavan.camera.videorecorder.SaveVideoIntentService
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaStore
import org.robolectric.shadows.ShadowSensor
import java.io.File
import java.time.Duration
import com.nordavan.camera.waitFor

/** The camera's side of the device: keeps the last request each camera session repeats. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class RepeatingRequestShadow : ShadowCameraCaptureSessionImpl() {
    /**
     * Robolectric injects the real session, so the id of the camera device it belongs to can be
     * recorded.
     */
    @RealObject
    private lateinit var session: CameraCaptureSession

    /**
     * Stores the request and its camera's id and returns 1 as the sequence id. No frames are
     * produced and the capture callback is never called.
     */
    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?,
                                     handler: Handler?): Int {
        last = request
        cameraId = session.device.id
        return 1
    }

    /**
     * Static and shared across tests, so phone() resets both fields before each one.
     */
    companion object {
        var last: CaptureRequest? = null
        var cameraId: String? = null
    }
}

/** Jobs of the camera screen (issue 8): the phone's cameras are Robolectric's Camera2 shadows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RepeatingRequestShadow::class])
class CameraScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun phone() {
        RepeatingRequestShadow.last = null
        RepeatingRequestShadow.cameraId = null
        val cameras = app.getSystemService(CameraManager::class.java)
        // Ids "0" and "1" are the values the tests compare cameraId against for the back and front
        // camera.
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK))
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT))
    }

    /**
     * The characteristics set here are a zoom limit of 4 and a 4000×3000 active array. The zoom
     * test divides by that 4000: a 1.5× zoom means a crop about 2667 pixels wide.
     */
    private fun camera(facing: Int) = ShadowCameraCharacteristics.newCameraCharacteristics().also {
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(it)
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
    }

    /** The launcher, as a person starts the app, followed to the camera screen. */
    private fun launch(grant: Boolean = true): MainActivity {
        // When grant is false, MainActivity finds the permissions missing and starts
        // PermissionsActivity, which the permission tests expect.
        if (grant) shadowOf(app).grantPermissions(*CameraController.PERMISSIONS)
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(dispatch).nextStartedActivity)
                .setup().get()
        idle()
        // the screen's surface for the preview, as the display gives it to the TextureView
        main.findViewById<TextureView>(R.id.texture).surfaceTextureListener
                ?.onSurfaceTextureAvailable(SurfaceTexture(0), 1080, 1920)
        idle()
        return main
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets a panel's slide animation run to its end, as the screen's frames would. */
    private fun settle(panel: SlidingUpPanelLayout) = repeat(40) { idle(20); panel.computeScroll() }

    private fun MainActivity.panel(id: Int) = findViewById<SlidingUpPanelLayout>(id)

    /**
     * Collects the text of every TextView in the tree, visible or not, so showsText checks only
     * that a view with that text is attached.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun MainActivity.showsText(res: Int) = getString(res) in texts(window.decorView)

    /**
     * Taps the first TextView, depth-first, whose text equals the string; the !! throws if there
     * is none.
     */
    private fun MainActivity.tapText(res: Int) {
        fun find(view: View): View? = when {
            view is TextView && view.text == getString(res) -> view
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(window.decorView)!!.tap()
    }

    /** A tap, and the frame after it (ButterKnife's clicks wait for it before taking the next). */
    private fun View.tap() {
        performClick()
        idle()
    }

    /**
     * Sends a down, five moves and an up 10 ms apart. From 400 to 100 the moves pass y = 340, 280,
     * 220, 160 and 100, fast enough to count as a fling.
     */
    private fun swipe(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0))
        for (i in 1..5) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0))
        idle()
    }

    @Test
    fun mainScreenShowsPreviewButtonsPanelsAndTheFirstRunTooltipsOnce() {
        val main = launch()

        // Only the back camera had a repeating request, so the preview started on camera "0".
        assertEquals("0", RepeatingRequestShadow.cameraId) // the back camera's preview runs
        for (id in listOf(R.id.btnStopRecord, R.id.btnGallery, R.id.btnFlashMode, R.id.btnSwitchCamera, R.id.texture)) {
            assertEquals(View.VISIBLE, main.findViewById<View>(id).visibility)
        }
        assertEquals(COLLAPSED, main.panel(R.id.bottomSlidingPanel).panelState)
        assertEquals(COLLAPSED, main.panel(R.id.topSlidingPanel).panelState)

        // Tooltips appear one at a time in order: each step checks that only the current one is
        // present, then taps it to show the next.
        val tips = listOf(R.string.tooltip_camera_1, R.string.tooltip_camera_2, R.string.tooltip_camera_3)
        for (tip in tips) {
            assertEquals(listOf(tip), tips.filter { main.showsText(it) })
            main.tapText(tip)
        }
        assertTrue(tips.none { main.showsText(it) })
        // A fresh launch shows none of them, so having seen the tooltips is remembered beyond the
        // first activity.
        assertTrue(tips.none { launch().showsText(it) })
    }

    @Test
    fun missingPermissionsAreAskedForAndDenialOffersQuitAndSettings() {
        val main = launch(grant = false)
        // Without the grant, the camera screen starts PermissionsActivity for a result.
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(PermissionsActivity::class.java.name, ask.intent.component!!.className)

        val screen = Robolectric.buildActivity(PermissionsActivity::class.java, ask.intent).setup().get()
        val requested = shadowOf(screen).lastRequestedPermission
        assertArrayEquals(CameraController.PERMISSIONS, requested.requestedPermissions)
        // Every requested permission is answered as denied, which must bring up the dialog with
        // Settings and Quit.
        screen.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions,
                IntArray(requested.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(screen.getString(R.string.settings), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // Cleared so that nextStartedActivity returns the settings screen the button starts, not
        // an earlier start.
        shadowOf(screen).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen opens on this app's details page, addressed by its package URI.
        assertEquals("package:" + app.packageName, settings.dataString)

        assertEquals(screen.getString(R.string.quit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).tap()
        assertTrue(screen.isFinishing)
        // The permission screen's result code is relayed back, and the camera screen must finish
        // on it.
        shadowOf(main).receiveResult(ask.intent, shadowOf(screen).resultCode, null)
        assertTrue(main.isFinishing) // Quit closes the app
    }

    @Test
    fun anInterruptedRequestOrABackOutIsNoGrant() {
        val main = launch(grant = false)
        val ask = shadowOf(main).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(PermissionsActivity::class.java, ask.intent).setup().get()
        val requested = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(requested.requestCode, arrayOf(), IntArray(0)) // the system's answer to an interrupted request
        // An empty answer is neither grant nor denial, so the permission screen stays open.
        assertFalse(screen.isFinishing)

        (ShadowDialog.getLatestDialog() as AlertDialog).onBackPressed()
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        shadowOf(main).receiveResult(ask.intent, shadowOf(screen).resultCode, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun recordingRunsTheTimerLocksTheScreenAndIsSavedToDcim() {
        // Installs a fake media store; the last step inserts into it to stand for the system's
        // media scanner.
        val store = FakeMediaStore.install()
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888)) // the phone's thumbnailer
        val main = launch()
        val record = main.findViewById<View>(R.id.btnStopRecord)
        record.tap()

        val duration = main.findViewById<TextView>(R.id.txtDuration)
        assertEquals(View.VISIBLE, duration.visibility)
        // While recording, both panels are locked, gallery and switch buttons are hidden, and the
        // screen is kept on.
        assertFalse(main.panel(R.id.topSlidingPanel).isEnabled)
        assertFalse(main.panel(R.id.bottomSlidingPanel).isEnabled)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.btnGallery).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnSwitchCamera).visibility)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals("00:00", duration.text.toString())
        Thread.sleep(1000) // the timer counts wall-clock time
        // The wall-clock sleep makes one second pass, and idling then lets the timer's posted
        // update run, turning 00:00 into 00:01.
        idle(1000)
        assertEquals("00:01", duration.text.toString())

        // what the phone's encoder wrote meanwhile
        val recorded = app.filesDir.listFiles()!!.single { it.name.startsWith("preview_") }.resolve("recording.mp4")
        val frames = "ftyp-and-frames".toByteArray()
        recorded.writeBytes(frames)
        Thread.sleep(250) // past the record button's 200 ms tap throttle
        record.tap()
        // Stopping hides the timer and clears the keep-screen-on flag.
        assertEquals(View.GONE, duration.visibility)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON == 0)

        // Stopping starts SaveVideoIntentService; handleIntent runs its work synchronously, so the
        // checks below see the result.
        val save = shadowOf(app).nextStartedService
        assertEquals(SaveVideoIntentService::class.java.name, save.component!!.className)
        Robolectric.buildIntentService(SaveVideoIntentService::class.java, save).create().handleIntent()
        // The video must be moved to DCIM under a name of the form Rumble- followed by digits and
        // .mp4, with the same bytes and the temporary file gone.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()!!
                .single { it.name.matches(Regex("Rumble-\\d+\\.mp4")) }
        assertArrayEquals(frames, saved.readBytes())
        assertFalse(recorded.exists())
        // A media-scan broadcast must name the saved file's path, and no preview_ folder may be
        // left behind.
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data!!.path == saved.path
        })
        assertTrue(app.filesDir.listFiles()!!.none { it.name.startsWith("preview_") })

        // the media scanner lists the new video; the gallery button shows its thumbnail
        val gallery = main.findViewById<ImageButton>(R.id.btnGallery)
        // The current drawable is kept, so the wait can tell the placeholder from a newly loaded
        // thumbnail.
        val placeholder = gallery.drawable
        store.insert(FakeMediaStore.VIDEOS, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, saved.path); put(MediaStore.Video.Media.DISPLAY_NAME, saved.name)
        })
        // Polls until the gallery button holds a new BitmapDrawable, loaded after the insert into
        // the fake store.
        waitFor(500, Duration.ofMillis(10)) { gallery.drawable is BitmapDrawable && gallery.drawable !== placeholder }
    }

    @Test
    fun flashSwitchAndPinchZoomReachTheCamera() {
        val main = launch()
        val flash = main.findViewById<ImageButton>(R.id.btnFlashMode)
        // Each tap toggles between torch and off; the repeated request and the button's icon must
        // change together.
        flash.tap()
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, RepeatingRequestShadow.last!!.get(CaptureRequest.FLASH_MODE))
        assertEquals(R.drawable.ic_flash_on_32dp, shadowOf(flash.drawable).createdFromResId)
        flash.tap()
        assertEquals(CaptureRequest.FLASH_MODE_OFF, RepeatingRequestShadow.last!!.get(CaptureRequest.FLASH_MODE))
        assertEquals(R.drawable.ic_flash_off_32dp, shadowOf(flash.drawable).createdFromResId)

        // two fingers on the camera view spread 1.5× apart from where the detector takes the pinch up, then back
        val swipeView = main.findViewById<View>(R.id.swipeView)
        val t = SystemClock.uptimeMillis()
        var dt = 0L
        // Builds one two-pointer event, with the pointers 100 px across and span apart, centred on
        // y = 500. Each call moves the event time on by 20 ms.
        fun pinch(action: Int, span: Float) {
            val pointers = arrayOf(MotionEvent.PointerProperties().apply { id = 0 }, MotionEvent.PointerProperties().apply { id = 1 })
            val coords = arrayOf(MotionEvent.PointerCoords().apply { x = 100f; y = 500f - span / 2 },
                    MotionEvent.PointerCoords().apply { x = 100f; y = 500f + span / 2 })
            dt += 20
            swipeView.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        fun crop() = RepeatingRequestShadow.last!!.get(CaptureRequest.SCALER_CROP_REGION)!!
        // Zoom is the active array's width over the crop width: a 2667 px crop gives about 1.5.
        fun zoom() = 4000f / crop().width()
        // The second finger goes down as pointer index 1, which the action value carries in its
        // pointer-index bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 380f)
        pinch(MotionEvent.ACTION_MOVE, 440f) // past the detector's slop and least span: the pinch starts here
        // The spans end at 660. Measured from the 440 where the pinch began, 660 / 440 gives the
        // 1.5 zoom asserted next.
        for (span in 460..660 step 20) pinch(MotionEvent.ACTION_MOVE, span.toFloat())
        assertEquals(1.5f, zoom(), 0.01f)
        // The crop stays centred: 2000 is half of the 4000-wide array.
        assertEquals(2000f, crop().exactCenterX(), 1f) // the middle of the picture
        // Shrinking the span back to 440 restores the starting ratio, so the zoom returns to 1.
        for (span in 640 downTo 440 step 20) pinch(MotionEvent.ACTION_MOVE, span.toFloat())
        assertEquals(1f, zoom(), 0.01f)

        // Switching moves the repeating request to the front camera's session.
        main.findViewById<View>(R.id.btnSwitchCamera).tap()
        assertEquals("1", RepeatingRequestShadow.cameraId) // the front camera
    }

    @Test
    fun panelsOpenByButtonFlingOrMenuAndCloseByBackOrUp() {
        val main = launch()
        // The bottom panel is the gallery and the top one hosts the login or profile screen.
        val gallery = main.panel(R.id.bottomSlidingPanel)
        val top = main.panel(R.id.topSlidingPanel)
        val swipeView = main.findViewById<View>(R.id.swipeView)

        main.findViewById<View>(R.id.btnGallery).tap()
        settle(gallery)
        assertEquals(EXPANDED, gallery.panelState)
        // Opening the gallery panel sets the action bar title, and the back key collapses the
        // panel.
        assertEquals(main.getString(R.string.title_activity_gallery), main.supportActionBar!!.title)
        main.onBackPressed()
        settle(gallery)
        assertEquals(COLLAPSED, gallery.panelState)

        // An upward fling on the camera view expands the gallery panel, and a downward one expands
        // the top panel.
        swipe(swipeView, 400f, 100f) // fling up
        settle(gallery)
        assertEquals(EXPANDED, gallery.panelState)
        main.onBackPressed()
        settle(gallery)

        swipe(swipeView, 100f, 400f) // fling down
        settle(top)
        assertEquals(EXPANDED, top.panelState)
        // With no stored user, the top panel's container holds DispatchLoginFragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.profile_container) is DispatchLoginFragment)
        main.onBackPressed()
        settle(top)
        assertEquals(COLLAPSED, top.panelState)

        // The profile menu item and the Up button are two more ways to open and close the top
        // panel.
        shadowOf(main).clickMenuItem(R.id.action_profile)
        settle(top)
        assertEquals(EXPANDED, top.panelState)
        main.findViewById<View>(R.id.btnUp).tap()
        settle(top)
        assertEquals(COLLAPSED, top.panelState)
    }

    @Test
    fun ratingPromptComesThreeDaysAfterTheFirstLaunch() {
        val main = launch()
        val gallery = main.panel(R.id.bottomSlidingPanel)
        main.findViewById<View>(R.id.btnGallery).tap()
        settle(gallery)
        // Runs 200 ms more, so a prompt posted with a delay would be showing before the assert.
        idle(200)
        assertNull(ShadowDialog.getLatestDialog()) // first launch: the day is noted
        main.onBackPressed()
        settle(gallery)

        val prefs = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)
        // The first opening of the gallery stores the time of first launch, in milliseconds, under
        // date_firstlaunch.
        val noted = prefs.getLong("date_firstlaunch", 0)
        assertTrue(noted > 0)
        // Three days, 3 × 24 × 3600 × 1000 = 259,200,000 ms, are subtracted, so the next opening
        // counts as three days after the first launch.
        prefs.edit().putLong("date_firstlaunch", noted - 3 * 24 * 3600 * 1000L).commit()
        main.findViewById<View>(R.id.btnGallery).tap()
        settle(gallery)
        idle(200)
        // The dialog that appears must contain the rating bar view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.rtb_rate))
    }

    @Test
    fun shakingOpensAFeedbackMail() {
        val sensors = app.getSystemService(SensorManager::class.java)
        // An accelerometer is added before launch, so the screen can register its listener for it.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        val main = launch()
        // Four readings, alternating x between +20 and −20 with 9.8 on z, arrive 100 ms apart in
        // nanosecond timestamps, as a shake would.
        for (i in 0..3) {
            val x = if (i % 2 == 0) 20f else -20f
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 9.8f))
                    .setTimestamp(i * 100_000_000L).build())
        }
        // The shake must start a SENDTO mail intent with the feedback address and the subject "App
        // Feedback".
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertArrayEquals(arrayOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("App Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
