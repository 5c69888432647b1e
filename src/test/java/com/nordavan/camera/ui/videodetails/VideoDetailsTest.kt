/*
 * Opens the details screen for an uploaded video whose local record and server copy differ, and
 * checks that both show and the server's values win. The local row supplies the tags, licence,
 * missing place and share link; the server copy supplies the status, earnings, title and
 * description. The screen then writes the server's title and description back to the row, which
 * the test reads through a second database connection.
 */
package com.nordavan.camera.ui.videodetails

import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.room.Room
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.R
import com.nordavan.camera.data.db.MediaFileEntity
import com.nordavan.camera.data.db.RumbleDatabase
import com.nordavan.camera.ui.profile.ProfileHarness.account
import com.nordavan.camera.ui.profile.ProfileHarness.app
import com.nordavan.camera.ui.profile.ProfileHarness.shows
import com.nordavan.camera.ui.profile.ProfileHarness.signIn
import com.nordavan.camera.ui.profile.ProfileHarness.video
import com.nordavan.camera.ui.profile.ProfileHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Details of an uploaded video (issue 10, job 7): stored metadata, then the server's, saved back. */
@RunWith(AppTestRunner::class)
class VideoDetailsTest {
    @Test
    fun showsStoredThenServerDetailsAndSavesThem() {
        val ann = account()
        signIn()
        // The server copy of video 11 carries two earnings entries, 10.0 and 2.5, and a title and
        // description unlike the stored ones.
        video(ann, 11, "rumble" to 10.0, "youtube" to 2.5).apply { title = "Beach day"; description = "Waves at noon" }
        val uri = Uri.parse("content://media/external/video/media/3")
        val db = Room.databaseBuilder(app, RumbleDatabase::class.java, "rumble_database").allowMainThreadQueries().build()
        // The local row holds title Beach and description Sunny, and an empty recorded place.
        db.mediaFileDao().insert(MediaFileEntity(11, uri.toString(), "Beach", "Sunny", 7, "sea, sand", "Ann", "",
                "2020-05-01", "https://video.example/v/11", ""))

        val screen = Robolectric.buildActivity(VideoDetailsActivity::class.java, VideoDetailsActivity.createIntent(app, uri)).setup().get()
        shows(screen, "sea, sand")
        shows(screen, "Non-exclusive") // licence 7
        assertEquals(View.GONE, screen.findViewById<TextView>(R.id.txtRecordedAtLabel).visibility) // no place recorded
        shows(screen, "Status: Approved")
        // 10.0 + 2.5 = 12.50, the total of the server's two earnings entries.
        shows(screen, "$12.50")
        shows(screen, "Beach day")
        shows(screen, "Waves at noon")
        // The write-back happens after the screen shows, so the test polls the row until it holds
        // the server's title.
        waitFor { db.mediaFileDao().findByVideoUri(uri.toString()).blockingGet().title == "Beach day" }
        assertEquals("Waves at noon", db.mediaFileDao().findByVideoUri(uri.toString()).blockingGet().description)
    }
}
