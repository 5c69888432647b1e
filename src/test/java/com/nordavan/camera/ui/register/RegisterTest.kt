/*
 * Signs up through the register tab of the login pager, which MainActivity shows in its profile
 * container when no user is stored. One test checks that leaving the username field runs a server
 * check whose refusal appears as that field's error. It then checks that a complete sign-up
 * creates the account, stores the user, restarts DispatchActivity with a cleared task and
 * subscribes the email to the newsletter. The other test checks that a refused sign-up shows a
 * Snackbar, keeps the form and creates no account.
 */
package com.nordavan.camera.ui.register

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.ui.login.BaseLoginScreenFragment
import com.nordavan.camera.ui.login.LoginPagerAdapter
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.view.RumbleInputLayout
import com.nordavan.camera.videorecorder.CameraController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration
import com.nordavan.camera.until

/** Issue 9, job 3: signing up on the register tab of the top panel, against the replacement server. */
@RunWith(AppTestRunner::class)
class RegisterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.get()

    @Before
    fun cleanServer() = server.reset()

    /**
     * idleFor(Duration.ZERO) runs the main looper's tasks that are due now, without moving its
     * clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO)

    /**
     * Follows the launcher: the intent DispatchActivity starts builds MainActivity, and the login
     * pager is then moved to page 1. The register page's fragment view is returned together with
     * the activity.
     */
    private fun registerPage(): Pair<MainActivity, View> {
        shadowOf(app).grantPermissions(*CameraController.PERMISSIONS)
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(dispatch).nextStartedActivity).setup().get()
        idle()
        val screen = main.supportFragmentManager.findFragmentById(R.id.profile_container) as BaseLoginScreenFragment
        val pager = screen.requireView().findViewById<ViewPager>(R.id.pager)
        pager.currentItem = 1
        idle()
        return main to (pager.adapter as LoginPagerAdapter).getFragment(1)!!.requireView()
    }

    private fun View.field(id: Int) = findViewById<RumbleInputLayout>(id)

    /**
     * Depth-first search for the first TextView with the given id, returning its text. It returns
     * null when none is attached, so until() can poll for the Snackbar to appear.
     */
    private fun find(v: View, id: Int): String? = when {
        v.id == id && v is TextView -> v.text.toString()
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), id) }.firstOrNull()
        else -> null
    }

    @Test
    fun leavingAField_showsTheServersAnswerOnIt_signingUpRestartsLoggedIn() {
        server.addAccount("taken", "taken@mail.example", "secret12")
        val (main, page) = registerPage()
        // The tab offers Smart Lock's hint picker, through Play services.
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", shadowOf(main).nextStartedActivity.action)
        page.field(R.id.tilUsername).setText("taken")
        // The check runs when focus leaves the username field, so focus goes to that field and
        // then moves to the email field.
        page.field(R.id.tilUsername).editText.requestFocus()
        page.field(R.id.tilEmail).editText.requestFocus()
        until("the username check") { page.field(R.id.tilUsername).isErrorShown }
        assertEquals("This username is taken", page.field(R.id.tilUsername).error)
        // server.last gives the latest request to the path, which proves the typed username is the
        // one that was checked.
        assertEquals("taken", server.last("/register.php").param("username"))

        page.field(R.id.tilName).setText("Cleo Dahl")
        page.field(R.id.tilUsername).setText("cleo")
        page.field(R.id.tilUsername).editText.requestFocus()
        page.field(R.id.tilEmail).setText("cleo@mail.example")
        page.field(R.id.tilPassword).editText.requestFocus()
        // Waiting for the error to clear confirms the second check accepted the new username
        // before the form is submitted.
        until("the username check") { !page.field(R.id.tilUsername).isErrorShown }
        page.field(R.id.tilPassword).setText("secret12")
        page.field(R.id.tilRePassword).setText("secret12")
        page.findViewById<View>(R.id.btnRegister).performClick()

        until("the restart") { shadowOf(main).peekNextStartedActivity() != null }
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(DispatchActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("Cleo Dahl", server.accounts["cleo"]!!.name)
        assertTrue(app.getSharedPreferences("user_store", 0).getString("user", null)!!.contains("cleo@mail.example"))
        // The newsletter subscription is polled on its own; list "1" must come to contain the new
        // email.
        until("the newsletter") { server.newsletter["1"]?.contains("cleo@mail.example") == true }
        assertEquals("cleo", server.last("/sendy.php").param("name"))
    }

    @Test
    fun aRefusedSignUp_showsTheServersError() {
        val (main, page) = registerPage()
        page.field(R.id.tilName).setText("Cleo Dahl")
        page.field(R.id.tilUsername).setText("cleo")
        page.field(R.id.tilEmail).setText("cleo@mail.example")
        page.field(R.id.tilPassword).setText("secret12")
        // The repeated password differs, so no account may be created and content_view must stay
        // visible.
        page.field(R.id.tilRePassword).setText("other123")
        page.findViewById<View>(R.id.btnRegister).performClick()
        until("the error") { find(main.window.decorView, com.google.android.material.R.id.snackbar_text) != null }
        assertEquals("The passwords do not match", find(main.window.decorView, com.google.android.material.R.id.snackbar_text))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.content_view).visibility)
        assertNull(server.accounts["cleo"])
    }
}
