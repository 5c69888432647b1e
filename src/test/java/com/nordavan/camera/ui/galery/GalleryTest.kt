/*
 * Runs the gallery against the fake media provider. Before each test, camera and storage
 * permissions are granted and a fresh provider is installed. grid finds the list inside either
 * page's container. item lays the list out at phone size so a view holder exists for the position,
 * and storeUser writes a signed-in user straight into preferences.
 */
package com.nordavan.camera.ui.galery

import android.Manifest
import android.app.Application
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.data.db.MediaFileEntity
import com.nordavan.camera.data.db.RumbleDatabase
import com.nordavan.camera.data.di.UploadPreferences
import com.nordavan.camera.ui.login.LoginActivity
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.profile.ProfileActivity
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivity
import com.nordavan.camera.ui.videoplayer.VideoPlayerActivity
import com.nordavan.camera.videorecorder.CameraController
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.nordavan.camera.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import com.nordavan.camera.waitFor

/** Gallery jobs (issue 11): the panel's two grids from the phone's MediaStore and where a tap on a video leads. */
@RunWith(AppTestRunner::class)
class GalleryTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeMediaStore
    private val dcim: File get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    @Before
    fun phone() {
        shadowOf(app).grantPermissions(*CameraController.PERMISSIONS, Manifest.permission.READ_EXTERNAL_STORAGE)
        store = FakeMediaStore.install()
    }

    private fun grid(root: View, page: Int): RecyclerView =
            root.findViewById<ViewGroup>(if (page == 0) R.id.all_videos_recycler else R.id.rumble_recycler).findViewById(R.id.list)

    private fun RecyclerView.item(position: Int): View {
        // View holders exist only for laid-out positions, so the list is measured and laid out at
        // 1080 by 1920 first; the !! fails if the position lies off screen.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun storeUser() = app.getSharedPreferences("user_store", 0).edit()
            .putString("user", """{"user_id":7,"username":"ann","email":"ann@mail.example"}""").commit()

    @Test
    fun panelShowsPhoneAndOwnRecordingsWithUploadStateAndTapsLeadToTheRightPlayer() {
        val clip = store.add(dcim, "holiday.mp4", 65_000)
        // These two files are named like the app's own recordings; the first file is expected only
        // in the all-videos grid.
        val uploading = store.add(dcim, "Rumble-1.mp4", 5_000)
        val uploaded = store.add(dcim, "Rumble-2.mp4", 7_000)
        // A row keyed by the video's content URI string marks it as uploaded. It is written with
        // main-thread queries allowed, so it is in place before the screens start.
        Room.databaseBuilder(app, RumbleDatabase::class.java, "rumble_database").allowMainThreadQueries().build()
                .mediaFileDao().insert(MediaFileEntity(11, uploaded.toString(), "Beach", "", 5, "", "", "", "", "", ""))

        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        // The main screen is built from the intent the launcher activity started.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(dispatch).nextStartedActivity).setup().get()
        main.findViewById<View>(R.id.btnGallery).performClick()
        val bottom = main.findViewById<SlidingUpPanelLayout>(R.id.bottomSlidingPanel)
        // The panel opens by scrolling, so the clock moves in 20 ms steps with computeScroll after
        // each: 40 steps, or 800 ms in all.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); bottom.computeScroll() }
        val panel = main.findViewById<ViewGroup>(R.id.gallery_container)
        val component = (app as RumbleApp).appComponent
        // The upload preferences come from the component's provider field by reflection, and a
        // started upload at 42 percent is recorded for the video being uploaded.
        val uploads = component.javaClass.getDeclaredField("uploadPreferencesProvider")
                .apply { isAccessible = true }.get(component) as javax.inject.Provider<*>
        (uploads.get() as UploadPreferences).apply {
            startUpload(MediaFile(uploading.toString()))
            updateProgress(MediaFile(uploading.toString()), 42)
        }

        val pager = panel.findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("All videos", "Uploaded"), (0..1).map { pager.adapter!!.getPageTitle(it).toString() })
        // Counts and progress are awaited together, so the assertions below don't run before the
        // upload state has reached the list.
        waitFor {
            grid(panel, 0).adapter!!.itemCount == 1 && grid(panel, 1).adapter!!.itemCount == 2 &&
                    (0..1).any { grid(panel, 1).item(it).findViewById<View>(R.id.progressContainer).visibility == View.VISIBLE }
        }
        assertEquals(3, (grid(panel, 0).layoutManager as GridLayoutManager).spanCount)
        // 65,000 ms is 65 seconds, shown as one minute and five seconds.
        assertEquals("01:05", grid(panel, 0).item(0).text(R.id.txtDuration))
        val own = grid(panel, 1)
        // The list's order isn't relied on; sorting by the duration text puts the 5 s video first
        // and the 7 s one second.
        val (first, second) = listOf(own.item(0), own.item(1)).sortedBy { it.text(R.id.txtDuration) }
        assertEquals("00:05", first.text(R.id.txtDuration))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.progressContainer).visibility)
        assertEquals("42%", first.text(R.id.txtProgress))
        assertEquals(View.GONE, first.findViewById<View>(R.id.imgUploaded).visibility)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.imgUploaded).visibility)

        // Taps: the uploaded video opens the uploaded-video player, the one uploading asks to wait, the others the player.
        second.findViewById<View>(R.id.thumb).performClick()
        assertEquals(RumbleVideoPlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        grid(panel, 0).item(0).findViewById<View>(R.id.thumb).performClick()
        val play = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
        assertEquals(clip.toString(), play.getStringExtra("extra_video_uri"))
        first.findViewById<View>(R.id.thumb).performClick()
        waitFor { panel.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("Uploading please wait!", panel.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text)
        assertEquals(null, shadowOf(main).nextStartedActivity)

        // The profile item shows whether a user is stored and opens the top panel.
        val profile = shadowOf(main).optionsMenu.findItem(R.id.action_profile)
        // With no user stored the icon is the plain one; after storeUser the menu is polled until
        // its icon turns green, with no refresh call from the test.
        assertEquals(R.drawable.ic_profile, shadowOf(profile.icon).createdFromResId)
        storeUser()
        waitFor { shadowOf(shadowOf(main).optionsMenu.findItem(R.id.action_profile).icon).createdFromResId == R.drawable.ic_profile_green }
        shadowOf(main).clickMenuItem(R.id.action_profile)
        val top = main.findViewById<SlidingUpPanelLayout>(R.id.topSlidingPanel)
        // The same stepping as for the bottom panel gives the top panel time to reach the expanded
        // state.
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); top.computeScroll() }
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, top.panelState)

        // Videos gone from the phone leave the empty view.
        app.contentResolver.delete(clip, null, null)
        waitFor { grid(panel, 0).adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, panel.findViewById<ViewGroup>(R.id.all_videos_recycler).findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun galleryScreenShowsTheGridsAndItsProfileItemOpensLoginOrProfile() {
        store.add(dcim, "holiday.mp4", 3_000)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        waitFor { grid(gallery.window.decorView, 0).adapter!!.itemCount == 1 }
        assertEquals(2, gallery.findViewById<ViewPager>(R.id.container).adapter!!.count)

        // The menu item goes straight to onOptionsItemSelected: without a stored user it opens
        // login, and after storeUser the profile screen.
        gallery.onOptionsItemSelected(RoboMenuItem(R.id.action_profile))
        assertEquals(LoginActivity::class.java.name, shadowOf(gallery).nextStartedActivity.component!!.className)
        storeUser()
        gallery.onOptionsItemSelected(RoboMenuItem(R.id.action_profile))
        assertEquals(ProfileActivity::class.java.name, shadowOf(gallery).nextStartedActivity.component!!.className)
    }
}
