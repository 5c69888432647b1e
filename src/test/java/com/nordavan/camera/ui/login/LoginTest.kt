/*
 * Robolectric tests run the app's login flows against a StubServer, both in the top panel reached
 * through DispatchActivity and MainActivity and in LoginActivity started on its own. Before each
 * test, start() clears the server and registers the Facebook SDK's init provider. A test then
 * seeds accounts, types into the first pager page of the BaseLoginScreenFragment, clicks, and
 * polls with until for a title, snackbar or started activity. GraphMe answers the SDK's Graph
 * request from the JSON that facebookLogin stores first. Outcomes are read from the server's
 * recorded requests, the "user_store" preferences, and the intents and result codes the activity
 * shadows keep.
 */
package com.nordavan.camera.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.internal.FacebookInitProvider
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.profile.ProfileFragment
import com.nordavan.camera.ui.register.RegisterActivity
import com.nordavan.camera.ui.view.RumbleInputLayout
import com.nordavan.camera.videorecorder.CameraController
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.Duration
import com.nordavan.camera.until

/** Facebook's Graph "me" answer for the signed-in user (the sign-in service is not rebuilt: the test plays it). */
@Implements(GraphRequest::class)
class GraphMe {
    /**
     * Robolectric injects the GraphRequest this shadow stands for, which gives executeAsync access
     * to that request's own callback.
     */
    @RealObject
    private lateinit var request: GraphRequest

    /**
     * Calls the request's callback at once, on the calling thread, with a response whose raw text
     * and JSON both come from me. No network work is done. Returning null hands the caller no task
     * to wait on or cancel.
     */
    @Implementation
    fun executeAsync(): GraphRequestAsyncTask? {
        request.callback.onCompleted(GraphResponse(request, null, me.toString(), me))
        return null
    }

    /**
     * One value is shared by every shadowed request, so each answer is whatever was last assigned;
     * facebookLogin sets it before every click.
     */
    companion object {
        var me = JSONObject()
    }
}

/** Issue 9, jobs 1, 2, 4, 5: login in the top panel and in LoginActivity, against the replacement server. */
@RunWith(AppTestRunner::class)
@Config(shadows = [GraphMe::class], instrumentedPackages = ["com.facebook"])
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same server object serves every test method, so start() must clear it first.
     */
    private val server = StubServer.get()

    @Before
    fun start() {
        // Without this, accounts and recorded requests from another test would break
        // requests().isEmpty() and the indexed calls[0] and calls[1].
        server.reset()
        // What Android does at the app's start for the provider the Facebook SDK declares (Robolectric does not).
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.nordavan.camera.FacebookInitProvider")
    }

    /**
     * Runs main-looper tasks that fall due within ms of fake time; the default of 0 runs only what
     * is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The launcher, as a person starts the app, followed to the camera screen. */
    private fun mainScreen(): MainActivity {
        // The camera permissions are granted first, so MainActivity does not send the user to
        // PermissionsActivity before the login panel can be reached.
        shadowOf(app).grantPermissions(*CameraController.PERMISSIONS)
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        // DispatchActivity chooses the next screen, and the intent it started is replayed to build
        // that MainActivity.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(dispatch).nextStartedActivity)
                .setup().get().also { idle() }
    }

    /** LoginActivity as the upload screen starts it, waiting for its result. */
    private fun loginActivity() =
            Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { idle() }

    /**
     * first throws if no BaseLoginScreenFragment is attached yet, which is why the builders idle
     * before returning.
     */
    private fun Activity.loginScreen() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .fragments.first { it is BaseLoginScreenFragment } as BaseLoginScreenFragment

    /**
     * Page 0 of the pager holds the login form; the !! throws if the adapter has not created that
     * page.
     */
    private fun BaseLoginScreenFragment.loginPage() =
            (requireView().findViewById<ViewPager>(R.id.pager).adapter as LoginPagerAdapter).getFragment(0)!!.requireView()

    private fun View.type(id: Int, text: String) = findViewById<RumbleInputLayout>(id).setText(text)

    private fun View.title() = findViewById<TextView>(R.id.txtTitle).text.toString()

    /**
     * Searches the whole window for the Material snackbar's text view and returns null while no
     * snackbar is shown.
     */
    private fun Activity.snackbar(): String? = find(window.decorView, com.google.android.material.R.id.snackbar_text)

    /**
     * Depth-first search that returns the first matching TextView in child order.
     */
    private fun find(v: View, id: Int): String? = when {
        v.id == id && v is TextView -> v.text.toString()
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), id) }.firstOrNull()
        else -> null
    }

    /**
     * Mode 0 is MODE_PRIVATE. Null means no user was saved, and a non-null value is the raw stored
     * text that the tests search for the account's username or email.
     */
    private fun storedUser(): String? = app.getSharedPreferences("user_store", 0).getString("user", null)

    @Test
    fun passwordLoginInTheTopPanel_storesTheUserAndRestartsIntoTheProfile() {
        server.addAccount("anna", "anna@mail.example", "secret12")
        val main = mainScreen()
        val screen = main.loginScreen()
        val page = screen.loginPage()
        page.type(R.id.tilUsername, "anna")
        page.type(R.id.tilPassword, "secret12")
        page.findViewById<View>(R.id.btnLogin).performClick()

        // The login is asynchronous, so the test polls for the panel title instead of idling a
        // fixed time.
        until("login") { screen.requireView().title() == "Login successful!" }
        // One password login makes two /login.php calls in order: the first sends the name as gus,
        // the second as u.
        val calls = server.requests().filter { it.path == "/login.php" }
        assertEquals("anna", calls[0].param("gus"))
        assertEquals("anna", calls[1].param("u"))
        assertTrue(storedUser()!!.contains("anna@mail.example"))

        // The restart is posted with a delay, so 500 ms of fake time are run before the started
        // activity is read.
        idle(500)
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(DispatchActivity::class.java.name, restart.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set on the restart, so the old camera screen does not
        // stay in the task under the new one.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java, restart).setup().get()
        val again = Robolectric.buildActivity(MainActivity::class.java, shadowOf(dispatch).nextStartedActivity).setup().get()
        // After the restart, the same profile container that held the login screen holds
        // ProfileFragment.
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.profile_container) is ProfileFragment)
    }

    @Test
    fun emptyFieldsAndAWrongPassword_showTheirMessagesAndStoreNothing() {
        server.addAccount("anna", "anna@mail.example", "secret12")
        val activity = loginActivity()
        val page = activity.loginScreen().loginPage()
        // With both fields empty, the check happens on the device: a snackbar appears and the
        // server records no request at all.
        page.findViewById<View>(R.id.btnLogin).performClick()
        idle()
        assertEquals("Please enter a username and password", activity.snackbar())
        assertTrue(server.requests().isEmpty())

        page.type(R.id.tilUsername, "anna")
        page.type(R.id.tilPassword, "wrong-one")
        page.findViewById<View>(R.id.btnLogin).performClick()
        until("the error") { activity.snackbar() == "Wrong username or password!" }
        // After the failed attempt, the form is visible again, so the user can retry.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.content_view).visibility)
        assertNull(storedUser())
    }

    @Test
    fun loginActivity_endsOkAfterLogin_canceledOnUpAndBack() {
        server.addAccount("anna@mail.example", "anna@mail.example", "secret12")
        val activity = loginActivity()
        val screen = activity.loginScreen()
        // Smart Lock: paging to the login tab asks Play services for saved credentials; here they are missing.
        val pager = screen.requireView().findViewById<ViewPager>(R.id.pager)
        // Moving to page 1 and back to 0 fires the page change that the existing comment
        // describes.
        pager.currentItem = 1
        pager.currentItem = 0
        idle()
        val page = screen.loginPage()
        page.type(R.id.tilUsername, "anna@mail.example")
        page.type(R.id.tilPassword, "secret12")
        page.findViewById<View>(R.id.btnLogin).performClick()
        until("login") { screen.requireView().title() == "Login successful!" }
        idle(500)
        // The finish and RESULT_OK come after the same 500 ms delay that the top panel waits
        // before restarting.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Saving the credential failed without Play services, so nothing was offered as saved.
        assertNull(ShadowToast.getTextOfLatestToast())

        val up = loginActivity()
        // The Up button and the back key must each end LoginActivity with RESULT_CANCELED, so its
        // caller sees no login.
        up.findViewById<View>(R.id.btnUp).performClick()
        idle()
        assertTrue(up.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(up).resultCode)
        val back = loginActivity()
        back.onBackPressed()
        assertTrue(back.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
    }

    /** Clicks "Log in with Facebook" and answers for Facebook: the user [fbId] signs in and grants the email. */
    private fun facebookLogin(activity: Activity, fbId: String, name: String, email: String) {
        // Must run before the click, because the SDK's Graph "me" call is answered from this JSON
        // once the result below is delivered.
        GraphMe.me = JSONObject().put("id", fbId).put("name", name).put("email", email)
        activity.loginScreen().loginPage().findViewById<View>(R.id.btnFacebookLogin).performClick()
        // Pops the activity the SDK started for its login, so its intent can be matched when the
        // result is sent back.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, started.intent.component!!.className)
        // The SDK's own login request object, read back from the extras it packed, because the
        // token result has to be built for that same request.
        val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        // The token carries the app's Facebook id from resources, the user id and the granted
        // "email" permission; the other fields are left empty.
        val token = AccessToken("fb-token-$fbId", app.getString(R.string.facebook_app_id), fbId, listOf("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // The factory for the SDK's login result is not public, so it is found and called by
        // reflection with the request and the token.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
                .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
                .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        // Delivers the result as FacebookActivity would. The SDK then finishes its login and asks
        // Graph for "me", which GraphMe answers.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                Intent().putExtra("com.facebook.LoginFragment:Result", result))
    }

    @Test
    fun facebookLogin_knownAccountIsStoredAndRestarts() {
        // An account already linked to Graph id 4242 and without a password is the case the server
        // logs in through LoginFacebook.
        server.addAccount("fbanna", "anna@mail.example", null).fbUserId = "4242"
        val main = mainScreen()
        facebookLogin(main, "4242", "Anna Smith", "anna@mail.example")
        until("login") { main.loginScreen().requireView().title() == "Login successful!" }
        // last returns the most recent request to that path, which must carry both the Graph user
        // id and the token made in facebookLogin.
        val call = server.last("/api/User/LoginFacebook")
        assertEquals("4242", call.param("m_user_id"))
        assertEquals("fb-token-4242", call.param("m_access_token"))
        assertTrue(storedUser()!!.contains("fbanna"))
        idle(500)
        assertEquals(DispatchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun facebookLogin_unknownAccountSignsUpInRegisterActivity() {
        val activity = loginActivity()
        facebookLogin(activity, "777", "Bo Berg", "bo@mail.example")
        // For an unknown Graph id, the app starts RegisterActivity for a result; the test polls
        // until that start is recorded.
        until("registration") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RegisterActivity::class.java.name, started.intent.component!!.className)

        val register = Robolectric.buildActivity(RegisterActivity::class.java, started.intent).setup().get()
        idle()
        // The sign-up form hides name and password and fills the email from the Graph answer, so
        // only a username is typed.
        assertEquals(View.GONE, register.findViewById<View>(R.id.tilName).visibility)
        assertEquals(View.GONE, register.findViewById<View>(R.id.tilPassword).visibility)
        assertEquals("bo@mail.example", register.findViewById<RumbleInputLayout>(R.id.tilEmail).textAsString)
        register.findViewById<RumbleInputLayout>(R.id.tilUsername).setText("boberg")
        register.findViewById<View>(R.id.btnRegister).performClick()
        until("sign-up") { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        val call = server.last("/register.php")
        assertEquals("777", call.param("m_user_id"))
        assertEquals(app.getString(R.string.facebook_app_id), call.param("m_app_id"))
        // The new account is stored under the typed username and linked to the Graph id that was
        // sent to /register.php.
        assertEquals("777", server.accounts["boberg"]!!.fbUserId)

        // Relays RegisterActivity's OK to LoginActivity, which then ends with RESULT_OK itself.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
