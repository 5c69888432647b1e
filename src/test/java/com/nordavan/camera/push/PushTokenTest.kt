/*
 * Drives the token upload job and the messaging service against the stub server. Sign-in state and
 * Firebase's cached token are written straight into shared preferences. runUpload runs the job's
 * work directly and then pumps the main looper while Firebase's token task runs. registrations
 * counts the requests the stub server saw on the registration path.
 */
package com.nordavan.camera.push

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.nordavan.camera.AppTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import timber.log.Timber

/** The device's push token reaches the registration server once, for the signed-in user only. */
@RunWith(AppTestRunner::class)
class PushTokenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = StubServer.get().apply { reset() }
    private val userStore get() = app.getSharedPreferences("user_store", Context.MODE_PRIVATE)

    private fun signIn(userId: Long) =
        userStore.edit().putString("user", """{"user_id":$userId,"username":"ann","email":"ann@mail.example"}""").commit()

    /** The token Firebase keeps from an earlier registration with its service, which can't be reached here. */
    private fun firebaseHasToken(token: String) {
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        // The entry carries the installed version code and the current time with the token, so it
        // matches the app that is running.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|1234567890|*", JSONObject().put("token", token).put("appVersion", version)
                .put("timestamp", System.currentTimeMillis()).toString()).commit()
    }

    /** Runs the queued work as the job scheduler would; waits for Firebase's answer, then until [done] (or 3 s). */
    private fun runUpload(done: () -> Boolean = { false }) {
        val service = Robolectric.buildService(MaybeUploadTokenService::class.java).create().get()
        // The work method is reached by reflection with its access forced, and runs on the test
        // thread with an empty intent instead of waiting for the scheduler.
        MaybeUploadTokenService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent())
        val token: Task<String> = FirebaseMessaging.getInstance().token
        for (i in 0..300) {
            shadowOf(Looper.getMainLooper()).idle()
            // This reads as (i > 60 && complete) || done(). It stops early once done() holds, or
            // after 61 rounds (about 3 s of 50 ms sleeps) with the token task complete; otherwise
            // it ends after 301 rounds, roughly 15 s.
            if (i > 60 && token.isComplete || done()) break
            Thread.sleep(50)
        }
    }

    private fun registrations() = server.requests().count { it.path == "/api/User/RegisterPushNotification" }

    @Test
    fun postsTokenOnceForSignedInUser() {
        val account = server.addAccount("ann", "ann@mail.example", "secret")
        signIn(account.id)
        firebaseHasToken("device-token-1")

        // The first run waits for the sent flag, so the upload has finished before the second run.
        // The second uses the default done, which never holds, so it waits out its minimum rounds
        // for any late request.
        runUpload { userStore.getBoolean("token_sent", false) }
        runUpload()

        assertEquals(1, registrations())
        assertEquals(listOf(mapOf("host" to "video-platform.example", "destination" to "device-token-1",
            "user_id" to account.id.toString(), "app_id" to "1")), server.pushTokens)
        assertTrue(userStore.getBoolean("token_sent", false))
    }

    @Test
    fun postsNothingWithoutUserOrToken() {
        firebaseHasToken("device-token-1")
        runUpload()                                   // nobody signed in
        signIn(server.addAccount("bob", "bob@mail.example", "secret").id)
        // Clearing the whole preference file removes the cached token, so the second run has a
        // user but no token to send.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit()
        runUpload()                                   // Firebase has no token: its service is out of reach

        assertEquals(0, registrations())
    }

    @Test
    fun newTokenIsStoredAndQueuedAndMessagesAreOnlyLogged() {
        // The flag starts true, so the later check shows onNewToken reset it rather than merely
        // never setting it.
        userStore.edit().putBoolean("token_sent", true).commit()
        val logged = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        })
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        service.onNewToken("device-token-2")
        service.onMessageReceived(RemoteMessage.Builder("1234567890@fcm.googleapis.com").addData("k", "v").build())

        assertEquals("device-token-2", userStore.getString("token", null))
        // The default of true makes this pass only if the flag was written as false, not left
        // absent.
        assertEquals(false, userStore.getBoolean("token_sent", true))
        assertEquals(listOf(MaybeUploadTokenService::class.java.name),
            app.getSystemService(android.app.job.JobScheduler::class.java).allPendingJobs.map { it.service.className })
        assertTrue(logged.contains("key: k value: v"))
        // A new token only queues the upload job; no request reaches the server during this test.
        assertEquals(0, registrations())
    }
}
