package com.nordavan.camera.ui.profile

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.ui.login.LoginFragment
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.videorecorder.CameraController
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.Account
import stubs.server.StubServer
import stubs.server.Video
import java.time.Duration

/** What the profile jobs share: an account on the replacement server, signed in as the login screen does. */
object ProfileHarness {
    val app: RumbleApp get() = RuntimeEnvironment.getApplication() as RumbleApp
    val server: StubServer get() = StubServer.get()

    fun account(complete: Boolean = false): Account {
        server.reset()
        return server.addAccount("ann", "ann@mail.example", "secret1").apply {
            validated = true; name = "Ann Lee"
            if (complete) {
                phone = "555 0100"; birthday = "1990-03-07"; address1 = "1 Main St"; city = "Springfield"
                stateprov = "Illinois"; postalcode = "62701"; country = "United States"; countryId = "1"
                payMethod = "paypal"; payInfo = "ann@pay.example"; payInfoConfirmed = true; addressId = 77
            }
        }
    }

    /** A published video of the account with its earnings (the server makes these from uploads). */
    fun video(owner: Account, fid: Long, vararg earnings: Pair<String, Double>): Video =
        Video::class.java.getDeclaredConstructor(java.lang.Long.TYPE, String::class.java)
            .apply { isAccessible = true }.newInstance(fid, owner.username)
            .also { v -> v.approved = true; v.views = 1000; earnings.forEach { v.earnings[it.first] = it.second }; server.videos[fid] = v }

    /** The login screen's presenter, as the login panel runs it: session cookie and stored user. */
    fun signIn(password: String = "secret1") {
        val login = LoginFragment().also { app.appComponent.inject(it) }
        login.presenter.login("ann", password)
        waitFor { app.getSharedPreferences("user_store", Context.MODE_PRIVATE).contains("user") }
        app.getSharedPreferences("pref_first_start", Context.MODE_PRIVATE).edit()
            .putBoolean("key_is_camera_tooltips_presented", true).commit()
    }

    /** The launcher followed to the camera screen, then the profile panel pulled open. */
    fun openProfile(): MainActivity {
        val main = launch()
        val top = main.findViewById<SlidingUpPanelLayout>(R.id.topSlidingPanel)
        top.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
        repeat(40) { idle(); Thread.sleep(5); top.computeScroll() }
        return main
    }

    fun launch(): MainActivity {
        shadowOf(app).grantPermissions(*CameraController.PERMISSIONS)
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(dispatch).nextStartedActivity).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(condition: () -> Boolean) {
        // the screen's clock moves on too, so animations and Snackbar queues end as on a phone
        repeat(1000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); if (condition()) return; Thread.sleep(10) }
        throw AssertionError("condition not met")
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Waits until the activity's window shows the text (a Snackbar, a field, a label). */
    fun shows(activity: Activity, text: String) = waitFor { texts(activity.window.decorView).contains(text) }
}
