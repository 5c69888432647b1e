/*
 * Robolectric tests drive the local video player screen end to end against a fake media store and
 * shadowed platform services. `phone` seeds a 10-second clip with seven extractable frames and a
 * send target before each test. `open` then builds the activity, fires the prepared callback and
 * drains the main looper before any view is touched. The tests cover play and pause, the
 * trimmed-range save, the upload hand-off, share and delete, and the one-time tooltip. The helpers
 * `narrow`, `texts` and `tap` stand in for finger input and view searches.
 */
package com.nordavan.camera.ui.videoplayer

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import com.nordavan.camera.R
import com.nordavan.camera.ui.galery.FakeMediaStore
import com.nordavan.camera.ui.upload.UploadActivity
import com.nordavan.camera.ui.view.PausedState
import com.nordavan.camera.ui.view.PlayVideoView
import com.nordavan.camera.ui.view.PlayingState
import com.nordavan.camera.ui.view.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.nordavan.camera.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration
import com.nordavan.camera.waitFor

/** Local player jobs (issue 11): play, thumbnail strip and range bar, save a trimmed copy, share, delete, upload, tooltip. */
@RunWith(AppTestRunner::class)
@Config(shadows = [PhoneExtractor::class])
class VideoPlayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Reinstalled by `phone` before every test, so names and ids seen by a test come only from
     * what that test and `phone` added.
     */
    private lateinit var store: FakeMediaStore
    private lateinit var clip: Uri

    @Before
    fun phone() {
        // Granted first, ahead of the store and clip, so the media reads made by the screen are
        // not refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        store = FakeMediaStore.install()
        clip = store.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "holiday.mp4", 10_000)
        // Adds seven frames (i = 0..6), which is why the strip test waits for exactly seven items.
        // 10_000L / 6 truncates to 1666 before the ×1000, so the frame times run 0, 1,666,000 …
        // 9,996,000, the last just short of 10_000 × 1000.
        for (i in 0..6) ShadowMediaMetadataRetriever.addFrame(app, clip, i * (10_000L / 6) * 1000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // Makes an ACTION_SEND intent for video/mp4 resolve to one activity on the shadow package
        // manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("video/mp4"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.example"; name = "Send" } })
    }

    /**
     * Runs main-looper tasks due within `ms` of fake time; with the default 0 only tasks already
     * due are run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opens the player on the clip, as a tap in the gallery does, and lets the video get ready. */
    private fun screen() = Robolectric.buildActivity(VideoPlayerActivity::class.java, VideoPlayerActivity.newIntent(app, clip.toString())).setup()

    /**
     * Defaults to a fresh activity, so two calls without an argument give two separate screens.
     * The VideoView here never prepares media itself, so the test sets a 10_000 ms duration and
     * calls the prepared listener the screen registered. This call fails if the screen has not
     * registered one.
     */
    private fun open(screen: ActivityController<VideoPlayerActivity> = screen()): Pair<VideoPlayerActivity, PlayVideoView> {
        val player = screen.get()
        val view = player.findViewById<PlayVideoView>(R.id.playVideoView)
        shadowOf(view.videoView).setDuration(10_000)
        shadowOf(view.videoView).onPreparedListener.onPrepared(MediaPlayer())
        idle()
        return player to view
    }

    /**
     * Gives null when no snackbar text view is in the activity's views.
     */
    private fun snackbar(player: VideoPlayerActivity) =
            player.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** Drags the bar's start thumb (or its end thumb) to the middle: the range becomes the clip's second (or first) half. */
    private fun narrow(view: PlayVideoView, endThumb: Boolean = false) {
        // Presses 1 px inside the chosen edge of the bar, moves to half its width and lifts there.
        // All three events share one timestamp and metaState 0.
        val bar = view.findViewById<LinearLayout>(R.id.seekBarLayout).getChildAt(0) as RangeSeekBar
        val now = SystemClock.uptimeMillis()
        val from = if (endThumb) bar.width - 1f else 1f
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to bar.width / 2f, MotionEvent.ACTION_UP to bar.width / 2f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.height / 2f, 0))
        }
        // Fails right away if the drag did not change the range, so later assertions never run on
        // an untrimmed video.
        assertTrue(view.isTrimmed())
    }

    @Test
    fun playsWithStripAndRangeBarAndSavesOnlyANarrowedRange() {
        val (player, view) = open()
        // Blocks until the frame strip has one item per frame added in `phone`.
        waitFor { view.findViewById<RecyclerView>(R.id.video_frames_recyclerView).adapter!!.itemCount == 7 }
        assertTrue(view.findViewById<LinearLayout>(R.id.seekBarLayout).getChildAt(0) is RangeSeekBar)

        view.performClick()
        assertEquals(PlayingState, view.playerState)
        assertTrue(view.videoView.isPlaying)
        view.performClick()
        assertTrue(view.playerState is PausedState)

        // With the full range still selected, save does not finish the screen and only shows the
        // crop error snackbar.
        player.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        idle()
        assertEquals(player.getString(R.string.err_crop_video), snackbar(player))

        narrow(view)
        player.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        waitFor { player.isFinishing }
        // The original clip is still listed first after the save.
        assertEquals("holiday.mp4", store.names()[0])
        // The trimmed copy is looked up as entry 2 of the store's video collection, the next entry
        // after the clip.
        val copy = FakeMediaStore.VIDEOS.buildUpon().appendPath("2").build()
        assertTrue(File(store.path(copy)!!).name.matches(Regex("Rumble-\\d+\\.mp4")))
        assertTrue(File(store.path(copy)!!).length() > 0)
        // Saving starts no other activity; it only finishes the screen.
        assertEquals(null, shadowOf(player).nextStartedActivity)
    }

    @Test
    fun resumesInsideARangeNarrowedWhilePausedAndStopsCheckingOnceGone() {
        val screen = screen()
        val (_, view) = open(screen)
        view.performClick()
        // Puts the position at 8 s. Narrowing with the end thumb then leaves 0–5 s, so the
        // position falls outside the range.
        view.videoView.seekTo(8_000)
        view.performClick()
        narrow(view, endThumb = true)
        view.performClick()
        assertEquals(PlayingState, view.playerState)
        // Resuming from 8 s with a 0–5 s range restarts at the range start, 0.
        assertEquals(0, view.videoView.currentPosition)

        // leaving the screen while the video plays: the progress checks end with it
        screen.pause().stop().destroy()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs at most 100 queued tasks. A progress check that kept reposting itself after destroy
        // would leave the looper busy and fail the next assertion.
        repeat(100) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue(looper.isIdle)
    }

    @Test
    fun uploadSendsTheVideoOrItsTrimmedCopyToTheWizard() {
        val (player, view) = open()
        // The upload entry is a custom action view, so it is clicked directly rather than sent
        // through onOptionsItemSelected.
        val upload = player.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_upload).actionView!!
        upload.performClick()
        val wizard = shadowOf(player).nextStartedActivity
        assertEquals(UploadActivity::class.java.name, wizard.component!!.className)
        // Untrimmed, the wizard gets the clip's own Uri under "extra_video_id".
        assertEquals(clip, wizard.getParcelableExtra<Uri>("extra_video_id"))

        narrow(view)
        upload.performClick()
        waitFor { player.isFinishing }
        // Trimmed, the wizard gets the saved copy's Uri instead, and the player finishes.
        val trimmed = shadowOf(player).nextStartedActivity.getParcelableExtra<Uri>("extra_video_id")!!
        assertTrue(store.path(trimmed)!!.contains("Rumble-"))
    }

    @Test
    fun shareOffersTheVideoAndDeleteAsksThenRemovesItFromThePhone() {
        val (player, _) = open()
        player.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        val chooser = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose stream extra is the clip itself.
        assertEquals(clip, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        player.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Opening the dialog alone deletes nothing.
        assertEquals(listOf("holiday.mp4"), store.names())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { player.isFinishing }
        assertEquals(emptyList<String>(), store.names())
    }

    @Test
    fun tooltipShowsOnTheFirstOpenOnly() {
        val (first, _) = open()
        // Advances 500 ms of fake time so a tooltip posted with a delay has appeared.
        idle(500)
        val text = first.getString(R.string.tooltip_video)
        fun shown(player: VideoPlayerActivity) = texts(player.window.decorView).contains(text)
        assertTrue(shown(first))
        tap(first.window.decorView, text)
        assertFalse(shown(first))
        // The second screen is a new activity instance, yet it shows no tooltip, so the earlier
        // showing or dismissal is remembered beyond the first activity.
        val (second, _) = open()
        idle(500)
        assertFalse(shown(second))
    }

    /**
     * Depth-first collection of every TextView's text, including TextView subclasses; any other
     * leaf view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first; `any` stops at the first branch that returns true. performClick returns false
     * for a matching view with no click listener, so the search goes on past it.
     */
    private fun tap(view: View, text: String): Boolean = when {
        view is TextView && view.text.toString() == text -> view.performClick()
        view is ViewGroup -> (0 until view.childCount).any { tap(view.getChildAt(it), text) }
        else -> false
    }
}
