/*
 * Exercises the upload wizard activity through Robolectric: the storage permission step, the two
 * locked pages, the licence list, the video info form with its server checks, both thumbnail
 * sources and the gates before an upload starts. Each test resets the stub server and installs a
 * fake media store with one clip. open() grants storage, builds the activity and replays the
 * connectivity broadcast, and the helpers click, type and idle the main looper so posted work
 * settles before each assertion. Drafts are read back through the activity's videoStore, and
 * server effects through StubServer's requests, thumbs and mails.
 */
package com.nordavan.camera.ui.upload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.FirstStartPreferences
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.data.PersistentCookieJar
import com.nordavan.camera.data.ServerPreferences
import com.nordavan.camera.data.UploadVideoService
import com.nordavan.camera.ui.galery.FakeMediaStore
import com.nordavan.camera.ui.login.LoginActivity
import com.nordavan.camera.ui.login.PasswordStretcher
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.permissions.PermissionsActivity
import com.nordavan.camera.ui.profile.ProfileActivity
import com.nordavan.camera.ui.upload.thumbnailpicker.ThumbnailPickerActivity
import com.nordavan.camera.ui.view.LockableViewPager
import com.nordavan.camera.ui.view.RumbleInputLayout
import okhttp3.FormBody
import okhttp3.OkHttpClient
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.Account
import stubs.server.StubServer
import java.time.Duration
import com.nordavan.camera.waitFor

/** Upload wizard jobs (issue 12): the two pages and their lock, the licence page, the video info page, thumbnails, upload gates. */
@RunWith(AppTestRunner::class)
class UploadWizardTest {
    private val app = RuntimeEnvironment.getApplication() as RumbleApp
    private val server = StubServer.get()
    private lateinit var store: FakeMediaStore
    private lateinit var video: Uri

    @Before
    fun phone() {
        // The stub server is a process-wide singleton, so it is reset before each test to drop
        // accounts, videos and requests left by earlier tests.
        server.reset()
        store = FakeMediaStore.install()
        video = store.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "clip.mp4", 10_000)
    }

    /**
     * Runs every task queued on the main looper, so posted UI work has happened before the next
     * check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): ActivityController<UploadActivity> {
        // Granting storage before setup keeps the wizard from starting the permissions screen, so
        // the pager is built at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val wizard = Robolectric.buildActivity(UploadActivity::class.java, UploadActivity.newIntent(app, video)).setup()
        // The phone's sticky connectivity broadcast, which Android delivers once the pages are up.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling after the broadcast lets the receivers registered by the pages handle it before
        // the test goes on.
        return wizard.also { idle() }
    }

    private fun Activity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // A RecyclerView in Robolectric has no size and binds no rows until it is measured and
        // laid out; a 1080x1920 pass binds the visible rows so findViewHolderForAdapterPosition
        // can find them. The !! fails the test if the asked row is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Null when no snackbar is showing, since its text view exists only while one is attached.
     */
    private fun Activity.snackbar(): String? =
            findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text).also { idle() }

    /**
     * The error text the input layout shows now, null when it has none.
     */
    private fun Activity.error(id: Int) = findViewById<RumbleInputLayout>(id).error

    /** The licence page filled in and left with Next: the video info page shows. */
    private fun UploadActivity.toInfoPage(): UploadActivity = apply {
        row(0).findViewById<RadioButton>(R.id.radio).performClick()
        click(R.id.checkExclusive)
        click(R.id.checkTerms)
        click(R.id.btnNext)
    }

    private fun UploadActivity.describe(title: String, description: String) = apply {
        type(R.id.editVideoName, title)
        type(R.id.editVideoDesc, description)
    }

    private fun publishedTitle(title: String) {
        // The Video constructor is not public, so reflection makes one with fid 1 and an owner;
        // putting it in the server's videos gives the server an existing title for the duplicate
        // check.
        val make = stubs.server.Video::class.java.getDeclaredConstructor(Long::class.java, String::class.java).apply { isAccessible = true }
        val published = make.newInstance(1L, "bob").apply { this.title = title; description = "" }
        server.videos[published.fid] = published
    }

    @Test
    fun wizardAsksForStorageThenKeepsTheInfoPageLockedUntilTheLicenceIsComplete() {
        // Without the storage grant, setup starts the permissions screen for a result and leaves
        // the pager without an adapter.
        val activity = Robolectric.buildActivity(UploadActivity::class.java, UploadActivity.newIntent(app, video)).setup().get()
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PermissionsActivity::class.java.name, asked.intent.component!!.className)
        assertNull(activity.findViewById<LockableViewPager>(R.id.pager).adapter)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The result is CANCELED, yet the pages appear, because the grant was set on the shadow
        // first; the pages follow the granted permission rather than the result code.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        idle()
        val pager = activity.findViewById<LockableViewPager>(R.id.pager)
        assertEquals(2, pager.adapter!!.count)
        assertTrue(pager.swipeLocked)

        // Tapping the second step while the first page is incomplete shows the incomplete-form
        // snackbar and leaves the pager on page 0.
        activity.click(R.id.txtTwo)
        assertEquals(app.getString(R.string.err_form_incomplete), activity.snackbar())
        assertEquals(0, pager.currentItem)

        activity.row(0).findViewById<RadioButton>(R.id.radio).performClick()
        activity.click(R.id.checkExclusive)
        activity.click(R.id.checkTerms)
        assertFalse(pager.swipeLocked)
        // Comparing constant states checks that the first step icon uses the green filled circle
        // resource, not that it is the same drawable instance.
        assertEquals(app.getDrawable(R.drawable.shape_green_full_circle)!!.constantState, activity.findViewById<View>(R.id.wizardIcon1).background.constantState)

        activity.click(R.id.txtTwo)
        assertEquals(1, pager.currentItem)
        activity.click(R.id.txtOne)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun licencePageOffersTheOptionsAndKeepsTheChoiceAndBoxesApart() {
        val controller = open()
        val activity = controller.get()
        // Four licence options; row 0 arrives with its description already visible.
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals("Video Management", activity.row(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.videoManagementDescription).visibility)

        activity.row(0).findViewById<View>(R.id.imgExpand).performClick()
        idle()
        val description = activity.row(0).findViewById<TextView>(R.id.txtDescription)
        assertEquals(View.VISIBLE, description.visibility)
        assertTrue(description.text.contains(app.getString(R.string.licence_link_text)))

        // Picking row 2 and then row 1 must leave row 1 alone checked, and the draft takes licence
        // id 7 from row 1.
        activity.row(2).findViewById<RadioButton>(R.id.radio).performClick()
        idle()
        activity.row(1).findViewById<RadioButton>(R.id.radio).performClick()
        idle()
        assertEquals(listOf(false, true, false, false), (0..3).map { activity.row(it).findViewById<RadioButton>(R.id.radio).isChecked })
        assertEquals(7, activity.videoStore.getMediaFile(video.toString()).licenceId)

        // Only the exclusive box: Next stays off, and a return to the page shows that box alone ticked.
        activity.click(R.id.checkExclusive)
        assertFalse(activity.findViewById<Button>(R.id.btnNext).isEnabled)
        // A pause and resume must keep the exclusive box ticked and the terms box unticked; the
        // two are stored apart, not as one flag.
        controller.pause().resume()
        idle()
        assertTrue(activity.findViewById<CheckBox>(R.id.checkExclusive).isChecked)
        assertFalse(activity.findViewById<CheckBox>(R.id.checkTerms).isChecked)

        activity.click(R.id.checkTerms)
        assertTrue(activity.findViewById<Button>(R.id.btnNext).isEnabled)
        activity.click(R.id.btnNext)
        assertEquals(1, activity.findViewById<LockableViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun firstRunTooltipsShowOnceOneAfterTheOther() {
        val activity = open().get()
        // The tooltips run on posted, delayed steps, so the test advances the looper clock 600 ms,
        // lays out the list through row(0), and advances again before tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        activity.row(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        (activity.findViewById<View>(R.id.tooltipTextView).parent as View).performClick()
        idle()
        assertEquals(app.getString(R.string.tooltip_upload2), activity.findViewById<TextView>(R.id.tooltipTextView).text.toString())
        (activity.findViewById<View>(R.id.tooltipTextView).parent as View).performClick()
        idle()
        assertNull(activity.findViewById<View>(R.id.tooltipTextView))
        // After the last tip the first-run flag is stored, so the tips do not show again.
        assertTrue(FirstStartPreferences(app).isVideoUploadPresented)
    }

    /** A 480x800 phone: three licence rows fit, the fourth is below them. */
    @Test
    @Config(qualifiers = "w320dp-h533dp-hdpi")
    fun licencePageOnASmallPhoneKeepsThePickMadeAfterReadingATermAndSkipsTheHiddenRowsTooltip() {
        val activity = open().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Here the small screen's real layout binds the rows, so this local row() skips the forced
        // 1080x1920 pass the class helper makes.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Expanding row 1 and then picking row 0 must keep the pick: the draft holds licence 5 and
        // only row 0 is checked.
        row(1).findViewById<View>(R.id.imgExpand).performClick()
        later()
        row(0).findViewById<RadioButton>(R.id.radio).performClick()
        later()
        assertEquals(5, activity.videoStore.getMediaFile(video.toString()).licenceId)
        assertEquals(listOf(true, false), (0..1).map { row(it).findViewById<RadioButton>(R.id.radio).isChecked })

        (activity.findViewById<View>(R.id.tooltipTextView).parent as View).performClick()
        idle()
        assertNull(activity.findViewById<View>(R.id.tooltipTextView))
    }

    @Test
    fun videoInfoPageKeepsTheFieldsChecksThemWithTheServerAndFollowsTheConnection() {
        publishedTitle("Sunset over the bay")
        val activity = open().get().toInfoPage()
        // The info page picks an upload server and stores it; the checks below go to that server,
        // so the test waits until "up1" is stored. A thumbnail already shows by then.
        waitFor { ServerPreferences(app).server == "up1" }
        assertNotNull(activity.findViewById<ImageView>(R.id.selectedThumbnailImageView).drawable)

        activity.type(R.id.editVideoName, "Sunset")
        // A single word fails the title word count, the already published title fails the
        // duplicate check, and "Too short" fails the description length.
        waitFor { activity.error(R.id.tilVideoName) == app.getString(R.string.err_title_words_count) }
        activity.type(R.id.editVideoName, "Sunset over the bay")
        waitFor { activity.error(R.id.tilVideoName) == app.getString(R.string.err_duplicate_title) }
        activity.type(R.id.editVideoDesc, "Too short")
        waitFor { activity.error(R.id.tilVideoDesc) == app.getString(R.string.err_description_too_short_5) }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.tilVideoLocation).visibility)
        activity.click(R.id.btnExpandColapse)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tilVideoLocation).visibility)
        activity.type(R.id.editVideoLocation, "Oslo harbour")
        activity.type(R.id.editDateRecorded, "1 May 2020")
        activity.type(R.id.editRecordedBy, "Ann")
        activity.type(R.id.editTags, "sea, boats")
        activity.describe("Sunrise over the bay", "Boats leave the harbour at dawn")
        waitFor { activity.findViewById<Button>(R.id.btnUpload).isEnabled }
        val draft = activity.videoStore.getMediaFile(video.toString())
        assertEquals(listOf("Sunrise over the bay", "Boats leave the harbour at dawn", "sea, boats", "Ann", "Oslo harbour", "1 May 2020"),
                listOf(draft.title, draft.description, draft.tags, draft.recordedBy, draft.recordedLocation, draft.recordedWhen))

        // Clearing the active network and resending the connectivity broadcast takes the page
        // offline: Upload turns off and the offline error replaces the title error.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertFalse(activity.findViewById<Button>(R.id.btnUpload).isEnabled)
        assertEquals(app.getString(R.string.err_connection_offline), activity.error(R.id.tilVideoName))
    }

    @Test
    fun thumbnailPickedFromAFrameGoesToTheMediaHostAndIntoTheDraft() {
        val path = store.path(video)!!
        // MediaInfo takes a duration and a preparation delay: a 10,000 ms clip that prepares at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), ShadowMediaPlayer.MediaInfo(10_000, 0))
        // One frame at each of 0, 2, 5, 7 and 10 s, each a 32x18 bitmap filled with the opaque
        // colour 0xFF000000 + s; for s = 5 that is 0xFF000005, so each thumbnail's first pixel
        // tells which frame it shows.
        val colours = listOf(0, 2, 5, 7, 10).map { s -> (0xFF000000 + s).toInt().also {
            ShadowMediaMetadataRetriever.addFrame(path, s * 1_000_000L, Bitmap.createBitmap(IntArray(32 * 18) { _ -> it }, 32, 18, Bitmap.Config.ARGB_8888)) } }
        val activity = open().get().toInfoPage()

        activity.click(R.id.changeThumbnail)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ThumbnailPickerActivity::class.java.name, asked.intent.component!!.className)
        val picker = Robolectric.buildActivity(ThumbnailPickerActivity::class.java, asked.intent).setup().get()
        waitFor { picker.findViewById<View>(R.id.previewSeekbar).visibility == View.VISIBLE }
        // The five thumbnails must show the frames in time order.
        assertEquals(colours, listOf(R.id.thumb1, R.id.thumb2, R.id.thumb3, R.id.thumb4, R.id.thumb5)
                .map { (picker.findViewById<ImageView>(it).drawable as BitmapDrawable).bitmap.getPixel(0, 0) })

        // A seekbar at 0 picks the first frame; the select item's action view is clicked directly,
        // as a tap on the toolbar would do.
        picker.findViewById<SeekBar>(R.id.previewSeekbar).progress = 0
        picker.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_select).actionView!!.performClick()
        waitFor { picker.isFinishing }
        val chosen = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // Handing the picker's result back to the wizard uploads the thumb bytes: the draft's
        // thumb becomes the server's key for them, and the request went to the media host of the
        // server chosen earlier.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, chosen)
        waitFor { activity.videoStore.getMediaFile(video.toString()).thumb.isNotEmpty() }
        val ref = activity.videoStore.getMediaFile(video.toString()).thumb
        assertArrayEquals(chosen.getByteArrayExtra("thumb"), server.thumbs[ref])
        assertEquals("up1.media.example", server.last("/upload.php").host)
    }

    @Test
    fun thumbnailFromTheDevicesImagesIsUploadedAsJpeg() {
        val image = Uri.parse("content://media/external/images/media/9")
        // A PNG is offered so the test can show that the wizard re-encodes it: the customThumb
        // part arrives as image/jpeg, and its bytes are what the server stored under the draft's
        // thumb key.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(app.contentResolver).registerInputStreamSupplier(image) { java.io.ByteArrayInputStream(png) }
        val activity = open().get().toInfoPage()

        activity.click(R.id.uploadThumbnail)
        val asked = shadowOf(activity).nextStartedActivityForResult
        // The device-images path asks the system for any image through GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", asked.intent.action to asked.intent.type)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(image))
        waitFor { activity.videoStore.getMediaFile(video.toString()).thumb.isNotEmpty() }
        val sent = server.last("/upload.php").files["customThumb"]!!
        assertEquals("image/jpeg", sent.type)
        assertEquals(sent.bytes.toList(), server.thumbs[activity.videoStore.getMediaFile(video.toString()).thumb]!!.toList())
    }

    @Test
    fun uploadGatesLeadToLoginProfileAndActivationBeforeTheUploadStarts() {
        val account = server.addAccount("ann", "ann@mail.example", "secret1")
        val activity = open().get().toInfoPage().describe("Harbour at dawn", "Boats leave the harbour at dawn")
        waitFor { activity.findViewById<Button>(R.id.btnUpload).isEnabled }

        // Signed out: Upload starts login for a result and nothing is uploaded.
        activity.click(R.id.btnUpload)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        app.signIn(account, "secret1")
        activity.click(R.id.btnUpload)
        // Signed in with an empty profile: Upload opens the profile screen instead.
        assertEquals(ProfileActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // Filling every profile field on the server account and signing in again rewrites the
        // stored user, so the profile gate passes.
        account.apply { name = "Ann Lee"; phone = "555"; birthday = "1990-01-01"; address1 = "1 Main St"; city = "Oslo"; stateprov = "Oslo"; postalcode = "0150"; country = "Norway"; countryId = "160" }
        app.signIn(account, "secret1")
        activity.click(R.id.btnUpload)
        // A complete profile on an unvalidated account brings the resend-activation dialog; its
        // positive button mails the account's address and shows the check-your-email snackbar.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.dialog_msg_resend_activation), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.snackbar() == app.getString(R.string.check_your_email) }
        assertEquals("ann@mail.example", server.mails.last()["to"])

        account.validated = true
        activity.click(R.id.btnUpload)
        // Once the server marks the account validated, the next tap fetches the user again (the
        // second call to the REST endpoint); the test waits for validated true to reach the stored
        // user before tapping again.
        waitFor { server.requests().count { it.path == "/rest2.php" } == 2 }
        waitFor { app.getSharedPreferences("user_store", 0).getString("user", "")!!.contains("\"validated\":true") }
        activity.click(R.id.btnUpload)
        // The service gets the draft as a MediaFile parcelable under extra_video, and the wizard
        // closes onto the main screen.
        val service = shadowOf(app).nextStartedService
        assertEquals(UploadVideoService::class.java.name, service.component!!.className)
        assertEquals("Harbour at dawn", service.getParcelableExtra<MediaFile>("extra_video")!!.title)
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}

/** What a login leaves on the phone: the server's session cookie in the app's jar and the stored user. */
internal fun RumbleApp.signIn(account: Account, password: String) {
    // Signs in over HTTP as the login screen would, then writes the stored user by hand. The
    // cookie jar comes from the app component's private provider field, so the session cookie the
    // server sets lands in the same jar the app's own client reads.
    val component = appComponent
    val jar = (component.javaClass.getDeclaredField("cookieJarProvider").apply { isAccessible = true }
            .get(component) as javax.inject.Provider<*>).get() as PersistentCookieJar
    val http = OkHttpClient.Builder().cookieJar(jar).build()
    fun call(request: okhttp3.Request) = http.newCall(request).execute().use { it.body!!.string() }
    // The first call sends the username and returns what PasswordStretcher needs; the second posts
    // the stretched hash, and the reply sets the session cookie.
    val hashes = call(okhttp3.Request.Builder().url("https://videohost.example/login.php?gus=${account.username}").build())
    call(okhttp3.Request.Builder().url("https://videohost.example/login.php?fields=profile")
            .post(FormBody.Builder().add("u", account.username).add("p", PasswordStretcher().computeStretchedHash(hashes, password)).build()).build())
    val a = account
    val address = mapOf("address" to a.address1, "address_line_2" to a.address2, "city" to a.city, "state_province" to a.stateprov,
            "postal_code" to a.postalcode, "country" to a.country)
    // commit() writes at once, so the stored user is there before the test goes on; Gson leaves
    // out null fields by default, so an account with no second address line stores no
    // address_line_2.
    getSharedPreferences("user_store", 0).edit().putString("user", Gson().toJson(mapOf("user_id" to a.id, "username" to a.username,
            "email" to a.email, "name" to a.name, "phone" to a.phone, "birthday" to a.birthday, "address" to address))).commit()
}
