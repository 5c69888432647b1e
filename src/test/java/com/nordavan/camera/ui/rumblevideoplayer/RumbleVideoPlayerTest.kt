/*
 * Tests RumbleVideoPlayerActivity over a FakeMediaStore holding one video and a Room database
 * holding its upload record. Each test inserts the record with a share URL and opens the player
 * for the video's uri. It then drives the toolbar actions: sharing the link, or the file itself
 * when the URL is empty; opening VideoDetailsActivity; and the three-way delete dialog. The delete
 * tests check the media store's file names, the database rows and ServerVideos separately, so each
 * answer is shown to affect only its own targets.
 */
package com.nordavan.camera.ui.rumblevideoplayer

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.room.Room
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.db.MediaFileEntity
import com.nordavan.camera.data.db.RumbleDatabase
import com.nordavan.camera.ui.galery.FakeMediaStore
import com.nordavan.camera.ui.videodetails.VideoDetailsActivity
import com.nordavan.camera.ui.view.PlayVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.nordavan.camera.waitFor

/** Uploaded-video player jobs (issue 11): play, share the link, delete from phone, server or both, open the details. */
@RunWith(AppTestRunner::class)
class RumbleVideoPlayerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeMediaStore
    private lateinit var video: Uri
    private lateinit var db: RumbleDatabase

    /**
     * Per-test setup: read permission for the media store and one video in DCIM. It also builds
     * the app's named database with main-thread queries allowed, so assertions can read it
     * directly. Finally it registers an ACTION_SEND handler for text and for video, so a chooser
     * can be started.
     */
    @Before
    fun phone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        store = FakeMediaStore.install()
        video = store.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Rumble-2.mp4", 7_000)
        db = Room.databaseBuilder(app, RumbleDatabase::class.java, "rumble_database").allowMainThreadQueries().build()
        for (type in listOf("text/plain", "video/mp4")) {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType(type),
                    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.example"; name = "Send" } })
        }
    }

    private fun open(shareUrl: String): RumbleVideoPlayerActivity {
        // Record id 11 matches the id the ServerVideos calls use, and shareUrl decides whether a
        // share sends text or the video stream.
        db.mediaFileDao().insert(MediaFileEntity(11, video.toString(), "Beach", "", 5, "", "", "", "", shareUrl, ""))
        return Robolectric.buildActivity(RumbleVideoPlayerActivity::class.java, RumbleVideoPlayerActivity.createIntent(app, video.toString()))
                .setup().get()
    }

    @Test
    fun playsSharesTheLinkAndOpensTheDetails() {
        val player = open("https://video.example/v/11")
        assertEquals(video.toString(), shadowOf(player.findViewById<PlayVideoView>(R.id.playVideoView).videoView).videoURIString)

        player.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        waitFor { shadowOf(player).peekNextStartedActivity() != null }
        // The started activity is a chooser, and its EXTRA_INTENT holds the actual send intent.
        val shared = shadowOf(player).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://video.example/v/11", shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Beach", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        // a later change to the stored record (the details screen saves the server's title) opens no second share sheet
        val dao = VideoDetailsActivity().also { (app as RumbleApp).appComponent.inject(it) }.mediaFileDao
        Thread { dao.updateTitleAndDescription(11, "Beach", "Sunny") }.apply { start(); join() }
        // Here waitFor is expected to fail: isSuccess being false means no activity started during
        // its 100 tries after the title change.
        assertFalse(runCatching { waitFor(tries = 100) { shadowOf(player).peekNextStartedActivity() != null } }.isSuccess)

        // The stats item uses an action view, so the click goes to that view rather than through
        // onOptionsItemSelected.
        player.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_stats).actionView!!.performClick()
        val details = shadowOf(player).nextStartedActivity
        assertEquals(VideoDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(video, details.getParcelableExtra<Uri>("video_id"))
    }

    @Test
    fun withoutALinkTheVideoItselfIsShared() {
        val player = open("")
        player.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        waitFor { shadowOf(player).peekNextStartedActivity() != null }
        // With an empty share URL, the video's own uri goes out as EXTRA_STREAM.
        assertEquals(video, shadowOf(player).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                .getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    /** Picks one answer of the delete dialog and waits for the screen to close. */
    private fun delete(player: RumbleVideoPlayerActivity, answer: Int) {
        player.onOptionsItemSelected(RoboMenuItem(R.id.action_delete))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Phone only", "Server and phone", "Server only"),
                (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() })
        // Answers index the list checked above: 0 is phone only, 1 is server and phone, 2 is
        // server only. The choice is checked and then confirmed with the positive button.
        dialog.listView.setItemChecked(answer, true)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { player.isFinishing }
    }

    @Test
    fun deleteFromTheServerOnlyOrFromBoth() {
        app.getSharedPreferences("user_store", 0).edit().putString("user", ServerVideos.ownedBy("cleo", 11)).commit()
        // A server-only delete must remove the server entry and the database row, yet leave the
        // file in the media store.
        delete(open(""), 2)
        assertEquals(false, ServerVideos.has(11))
        assertEquals("11", ServerVideos.lastDeleted())
        assertEquals(listOf("Rumble-2.mp4"), store.names())
        assertEquals(0, db.mediaFileDao().getAll().blockingFirst().size)

        // ServerVideos.put restores the server entry, so answer 1 has one to delete, and the phone
        // file goes too.
        ServerVideos.put("cleo", 11)
        delete(open(""), 1)
        assertEquals(false, ServerVideos.has(11))
        assertEquals(emptyList<String>(), store.names())
    }

    @Test
    fun deleteFromThePhoneOnlyKeepsTheUploadRecord() {
        val player = open("https://video.example/v/11")
        delete(player, 0)
        assertEquals(emptyList<String>(), store.names())
        assertEquals(player.getString(R.string.video_deleted), ShadowToast.getTextOfLatestToast())
        // A phone-only delete removes the file and shows the deleted toast, but the database row
        // stays.
        assertEquals(1, db.mediaFileDao().getAll().blockingFirst().size)
    }
}
