/*
 * Drives the background upload service end to end against the stub server and checks what it
 * leaves behind. Each test starts from a reset server, a fake media store holding one clip whose
 * file holds 600,000 seeded random bytes, a draft describing that clip, and a signed-in account.
 * The first test runs one upload to success and compares the bytes, form fields, request order,
 * database row, notification target and preferences. The second breaks the first read of the file,
 * then starts the service again from the notification's resume action and checks that only the
 * missing chunks travel.
 */
package com.nordavan.camera.ui.upload

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.room.Room
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.data.UploadVideoService
import com.nordavan.camera.data.db.RumbleDatabase
import com.nordavan.camera.ui.galery.FakeMediaStore
import com.nordavan.camera.ui.rumblevideoplayer.RumbleVideoPlayerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import kotlin.random.Random
import com.nordavan.camera.waitFor

/** Upload service job (issue 12): the file in chunks, the merge, the form, the local record and the notifications; resume. */
@RunWith(AppTestRunner::class)
class UploadServiceTest {
    private val app = RuntimeEnvironment.getApplication() as RumbleApp
    private val server = StubServer.get()
    /**
     * At 256 KiB (262,144 bytes) per chunk, 600,000 bytes split into 262,144 + 262,144 + 75,712,
     * so the server sees chunk indexes 0, 1 and 2. The fixed seed gives the same bytes on every
     * run.
     */
    private val bytes = Random(7).nextBytes(600_000) // three chunks of 256 KiB, the last one short
    private lateinit var video: Uri
    private lateinit var draft: MediaFile

    @Before
    fun phoneWithASignedInUser() {
        server.reset()
        val store = FakeMediaStore.install()
        video = store.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "harbour.mp4", 10_000)
        File(store.path(video)!!).writeBytes(bytes)
        draft = MediaFile(video.toString(), "Harbour at dawn", "Boats leave the harbour at dawn", 5, true, true,
                "sea", "Ann", "Oslo harbour", "1 May 2020")
        // signIn, defined beside the wizard tests, puts the server's session cookie in the app's
        // jar and writes the stored user, so the service finds a signed-in account.
        app.signIn(server.addAccount("ann", "ann@mail.example", "secret1"), "secret1")
    }

    /**
     * Reads the notification the service posts under id 10, or null while there is none.
     */
    private fun notification(): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(10)

    private fun Notification?.title() = this?.extras?.getString(Notification.EXTRA_TITLE)

    /**
     * Keeps only PUT requests and the part of their chunk parameter before the first underscore
     * (the whole value when there is none), giving the chunk indexes in the order they arrived.
     */
    private fun chunksSent() = server.requests().filter { it.method == "PUT" }.map { it.param("chunk").substringBefore('_') }

    @Test
    fun uploadSendsTheFileInChunksThenMergesAndPublishesIt() {
        // The provider's stream, as many do, reports no bytes available before it is read.
        shadowOf(app.contentResolver).registerInputStreamSupplier(video) { object : ByteArrayInputStream(bytes) { override fun available() = 0 } }
        // Flags 0 and start id 1; get() returns the service so its foreground notification can be
        // read at once.
        val service = Robolectric.buildService(UploadVideoService::class.java, UploadVideoService.createIntent(app, draft)).create().startCommand(0, 1).get()
        assertEquals(app.getString(R.string.not_uploading), shadowOf(service).lastForegroundNotification.title())

        // The upload finishes after startCommand returns, so the test polls until the posted
        // notification's title reads success.
        waitFor(1000) { notification().title() == app.getString(R.string.not_success) }
        val published = server.videos.values.single()
        assertArrayEquals(bytes, published.bytes)
        assertEquals(listOf("Harbour at dawn", "Boats leave the harbour at dawn", "5", "sea", "Ann", "Oslo harbour", "1 May 2020"),
                listOf(published.title, published.description, published.licence, published.tags, published.who, published.where, published.`when`))
        assertEquals(listOf("0", "1", "2"), chunksSent())
        // Each request to the video host becomes its method plus " merge" or " form" for each of
        // those parameters it carries, so a POST with a merge parameter reads "POST merge"; this
        // pins the order to all chunks, then the merge, then the form.
        assertEquals(listOf("PUT", "PUT", "PUT", "POST merge", "POST form"), server.requests().filter { it.host.endsWith(".videohost.example") }
                .map { it.method + listOf("merge", "form").filter { p -> it.param(p) != null }.joinToString("") { p -> " $p" } })

        // Opens the app's database by its file name on a new connection; main-thread queries are
        // allowed because blockingGet runs on the test thread.
        val row = Room.databaseBuilder(app, RumbleDatabase::class.java, "rumble_database").allowMainThreadQueries().build()
                .mediaFileDao().findByVideoUri(video.toString()).blockingGet()
        assertEquals(published.fid to published.url, row.fid to row.shareUrl)
        assertEquals(RumbleVideoPlayerActivity::class.java.name, shadowOf(notification()!!.contentIntent).savedIntent.component!!.className)
        // The draft was built with licence 5, so the stored licence must match it.
        assertEquals(true to 5L, FirstStartPreferences(app).run { isVideoUploadFinished to selectedLicence })
    }

    @Test
    fun failedUploadOffersResumeWhichSendsOnlyTheChunksNotYetSent() {
        var opened = 0
        // The first reading of the file breaks off after the first chunk.
        shadowOf(app.contentResolver).registerInputStreamSupplier(video) {
            // opened counts stream openings: the first call sees 0 and gets the breaking stream,
            // every later one a plain copy. The breaking stream serves its first read from
            // position 0 and throws on any read once pos has moved, so at most one chunk gets out
            // before the failure.
            if (opened++ > 0) ByteArrayInputStream(bytes) else object : ByteArrayInputStream(bytes) {
                override fun read(b: ByteArray, off: Int, len: Int) = if (pos > 0) throw IOException("read error") else super.read(b, off, len)
            }
        }
        Robolectric.buildService(UploadVideoService::class.java, UploadVideoService.createIntent(app, draft)).create().startCommand(0, 1)
        waitFor(1000) { notification().title() == app.getString(R.string.not_error) }
        assertEquals(listOf("0"), chunksSent())
        assertEquals(emptyList<Any>(), server.videos.values.toList())

        val resume = notification()!!.actions.single()
        assertEquals("Resume", resume.title)
        // The resume action's pending intent is started as a fresh service command with start id
        // 2, as the system would deliver it.
        Robolectric.buildService(UploadVideoService::class.java, shadowOf(resume.actionIntent).savedIntent).create().startCommand(0, 2)
        waitFor(1000) { notification().title() == app.getString(R.string.not_success) }
        assertEquals(listOf("0", "1", "2"), chunksSent())
        assertArrayEquals(bytes, server.videos.values.single().bytes)
    }
}
