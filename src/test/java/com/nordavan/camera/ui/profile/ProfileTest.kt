/*
 * Exercises the profile panel of MainActivity through ProfileHarness. Each test resets StubServer
 * with one account, signs in through the login presenter and pulls the panel open before checking
 * what it shows or sends. The header test changes account fields after signIn, so only the panel's
 * own refresh can show them. The other tests walk the change-photo dialog to a gallery result,
 * drive password changes and sign-out in the user info tab, and check that the cash-out tooltip
 * stays gone once dismissed.
 */
package com.nordavan.camera.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.ui.login.DispatchLoginFragment
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.profile.ProfileHarness.account
import com.nordavan.camera.ui.profile.ProfileHarness.app
import com.nordavan.camera.ui.profile.ProfileHarness.idle
import com.nordavan.camera.ui.profile.ProfileHarness.openProfile
import com.nordavan.camera.ui.profile.ProfileHarness.server
import com.nordavan.camera.ui.profile.ProfileHarness.shows
import com.nordavan.camera.ui.profile.ProfileHarness.signIn
import com.nordavan.camera.ui.profile.ProfileHarness.video
import com.nordavan.camera.ui.profile.ProfileHarness.waitFor
import com.nordavan.camera.ui.profile.userinfo.UserInfoFragment
import com.nordavan.camera.ui.view.RumbleInputLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Profile panel jobs (issue 10): header, photo, user info tab, cash-out tooltip. */
@RunWith(AppTestRunner::class)
class ProfileTest {
    private fun png(w: Int, h: Int) = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", it) }.toByteArray()

    /**
     * Reads the stored profile photo URL, which is null until the app saves one. Tests wait for an
     * upload to finish by comparing it with the server's pictureUrl.
     */
    private fun photo() = app.getSharedPreferences("user_store", Context.MODE_PRIVATE).getString("profile_photo", null)

    @Test
    fun headerShowsTheRefreshedPhotoNameAndBalance() {
        val ann = account()
        signIn()
        ann.name = "Ann Marie Lee"
        ann.pictureUrl = "https://videohost.example/pictures/7.jpg"
        ann.picture = png(40, 30)
        // The two earnings, 40.0 and 20.5, must appear in the header as their sum, $60.50.
        video(ann, 11, "rumble" to 40.0, "youtube" to 20.5)

        val main = openProfile()
        shows(main, "Ann Marie Lee")
        shows(main, "$60.50")
        assertEquals(ann.pictureUrl, photo())
        val view = main.findViewById<ImageView>(R.id.profilePhoto)
        waitFor { view.drawable != null }
        // Cutting a 40×30 picture to a square keeps the shorter side, so both intrinsic sizes come
        // out as 30.
        assertEquals(30, view.drawable.intrinsicWidth) // cropped to the square the circle is cut from
        assertEquals(30, view.drawable.intrinsicHeight)
    }

    @Test
    fun changePhotoFromTheGallerySendsItAndShowsErrors() {
        val ann = account()
        signIn()
        val main = openProfile()
        val picked = png(20, 20)
        // Simulates one gallery pick: it opens the change-photo dialog, chooses item 1, captures
        // the ACTION_GET_CONTENT request, registers the bytes the content resolver returns for the
        // uri, then delivers RESULT_OK with that uri as the data.
        fun pick(uri: Uri) {
            main.findViewById<View>(R.id.btnChangePhoto).performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.listView.performItemClick(null, 1, 1) // Gallery
            val request = shadowOf(main).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            // The stream is registered before the result is delivered, because handling the result
            // may read the uri.
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(picked))
            shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }

        pick(Uri.parse("content://media.example/images/5"))
        waitFor { photo() == ann.pictureUrl }
        assertArrayEquals(picked, ann.picture)
        assertEquals("image/*", server.last("/api/User/SetProfilePicture").files["profile_picture"]!!.type)

        server.reset() // the session is gone: the server refuses the picture
        pick(Uri.parse("content://media.example/images/6"))
        shows(main, "Error uploading image1")
        // After the refused upload the pager must still be visible beside the error message.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.pager).visibility)
    }

    @Test
    fun userInfoTabChangesThePasswordAndSignsOut() {
        account()
        signIn()
        val main = openProfile()
        shows(main, "ann")
        shows(main, "ann@mail.example")
        // ProfileFragment sits in profile_container, and the user info tab is one of its child
        // fragments. info() looks the tab up on every call, because the detach and attach below
        // replace it.
        val profile = main.supportFragmentManager.findFragmentById(R.id.profile_container) as ProfileFragment
        fun info() = profile.childFragmentManager.fragments.filterIsInstance<UserInfoFragment>().single()
        info().requireView().findViewById<View>(R.id.btnEditPassword).performClick()
        idle()
        // back on the panel after its views were let go: the tab is made anew and the form opens in it
        main.supportFragmentManager.beginTransaction().detach(profile).commitNow()
        main.supportFragmentManager.beginTransaction().attach(profile).commitNow()
        val info = info()
        val tab = info.requireView()
        tab.findViewById<View>(R.id.btnEditPassword).performClick()
        idle()
        // Fills the three password fields and submits. Each call is followed by shows(), which
        // polls until the expected message text appears in the window.
        fun change(old: String, new: String, again: String) {
            tab.findViewById<RumbleInputLayout>(R.id.tilOldPassword).setText(old)
            tab.findViewById<RumbleInputLayout>(R.id.tilNewPassword).setText(new)
            tab.findViewById<RumbleInputLayout>(R.id.tilRePassword).setText(again)
            tab.findViewById<View>(R.id.btnChangePass).performClick()
            System.gc() // a message queued behind the one still showing must outlive a collection
        }
        // The four submissions test, in order: an empty new password, a repeat that differs, a
        // wrong current password, and then a valid change whose new_password the server must have
        // received.
        change("secret1", "", "")
        shows(main, "The new password is empty")
        change("secret1", "abcdefg", "abcdefh")
        shows(main, "Passwords don't match")
        change("wrong", "abcdefg", "abcdefg")
        shows(main, "The current password is wrong")
        change("secret1", "abcdefg", "abcdefg")
        shows(main, "Password changed")
        assertEquals("abcdefg", server.last("/api/User/ChangePassword").param("new_password"))

        // While an upload is in progress, sign-out must only show the upload warning and start no
        // activity.
        info.uploadStore.startUpload(MediaFile("content://media.example/video/1"))
        tab.findViewById<View>(R.id.btnSignOut).performClick()
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.upload_video_in_progress), warning.findViewById<TextView>(android.R.id.message)!!.text)
        assertNull(shadowOf(main).peekNextStartedActivity())
        warning.dismiss()

        // With the upload store empty, sign-out removes the stored user and every cookie and
        // restarts DispatchActivity with FLAG_ACTIVITY_CLEAR_TASK. Launching again then puts
        // DispatchLoginFragment in the profile container.
        info.uploadStore.clear()
        tab.findViewById<View>(R.id.btnSignOut).performClick()
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(DispatchActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(app.getSharedPreferences("user_store", Context.MODE_PRIVATE).contains("user"))
        assertTrue(app.getSharedPreferences("cookies", Context.MODE_PRIVATE).all.isEmpty())
        val again = ProfileHarness.launch()
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.profile_container) is DispatchLoginFragment)
    }

    @Test
    fun cashOutTooltipShowsUntilDismissedOnce() {
        account()
        signIn()
        val main = openProfile()
        fun tooltip() = main.window.decorView.findViewById<View>(R.id.tooltipCOTextView)
        // The tooltip is found through the window's decor view, and waitFor polls for it because
        // it appears some time after the panel opens.
        waitFor { tooltip() != null }
        (tooltip().parent as View).performClick()
        idle()
        assertNull(tooltip())

        // Collapsing and expanding the panel, and then opening a fresh MainActivity, must not
        // bring the tooltip back, so the dismissal outlives this panel and this activity.
        val top = main.findViewById<SlidingUpPanelLayout>(R.id.topSlidingPanel)
        top.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        repeat(40) { idle(); top.computeScroll() }
        top.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        repeat(40) { idle(); top.computeScroll() }
        assertNull(tooltip())
        assertNull(openProfile().window.decorView.findViewById<View>(R.id.tooltipCOTextView))
    }
}
