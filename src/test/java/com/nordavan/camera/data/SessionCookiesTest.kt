package com.nordavan.camera.data

import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.di.AppComponent
import com.nordavan.camera.di.AppComponentFactory
import com.nordavan.camera.di.AppModule
import com.nordavan.camera.di.NetworkModule
import com.nordavan.camera.push.MaybeUploadTokenService
import com.nordavan.camera.ui.login.PasswordStretcher
import com.nordavan.camera.ui.profile.userinfo.UserInfoFragment
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

/** The session the server opens on login lives in the app's cookie jar, across restarts, until sign-out. */
@RunWith(AppTestRunner::class)
class SessionCookiesTest {
    private val app = RuntimeEnvironment.getApplication() as RumbleApp
    private val server = StubServer.get().apply { reset() }

    /** The app started again: a new object graph, whose cookie jar only has what was stored. */
    private fun restart(): AppComponent =
        AppComponentFactory.builder().appModule(AppModule(app)).networkModule(NetworkModule(app)).build()

    /** The backend and the stored user as the graph hands them to its receivers. */
    private fun session(component: AppComponent) = MaybeUploadTokenService().also { component.inject(it) }

    @Test
    fun loginSessionIsKeptAcrossRestartAndOtherCookiesAndEndedBySignOut() {
        server.addAccount("ann", "ann@mail.example", "secret")
        val first = session(app.appComponent)
        assertFalse(first.userStore.hasCookies())
        val hashes = first.api.getLoginPage("ann").blockingGet().string()
        first.api.login("ann", PasswordStretcher().computeStretchedHash(hashes, "secret")).blockingGet()
        assertTrue(first.userStore.hasCookies())
        // A later response that sets only a cookie of its own keeps the session, in memory and stored.
        val jar = (app.appComponent.javaClass.getDeclaredField("cookieJarProvider").apply { isAccessible = true }
                .get(app.appComponent) as javax.inject.Provider<*>).get() as PersistentCookieJar
        val site = "https://videohost.example/".toHttpUrl()
        jar.saveFromResponse(site, listOf(Cookie.parse(site, "lang=en; Max-Age=3600")!!))
        assertEquals("ann@mail.example", first.api.getProfileInfo().blockingGet().email)

        val restarted = restart()
        val second = session(restarted)
        assertTrue(second.userStore.hasCookies())
        assertEquals("ann@mail.example", second.api.getProfileInfo().blockingGet().email)

        UserInfoFragment().also { restarted.inject(it) }.presenter.onSignOutClicked()

        assertFalse(second.userStore.hasCookies())
        val third = session(restart())
        assertFalse(third.userStore.hasCookies())
        assertEquals("", third.api.getProfileInfo().blockingGet().email)
    }
}
