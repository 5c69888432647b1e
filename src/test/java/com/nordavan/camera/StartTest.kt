/*
 * Starts the app under its test runner and checks what startup leaves behind. The application
 * checks run first and need no activity. The launcher activity is then set up, and the test reads
 * the intent its shadow recorded and the job scheduler's pending jobs.
 */
package com.nordavan.camera

import android.app.job.JobScheduler
import android.content.Context
import com.appsflyer.AppsFlyerProperties
import com.google.firebase.FirebaseApp
import com.nordavan.camera.push.MaybeUploadTokenService
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.utils.CrashlyticsTree
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

/** Android creates RumbleApp, then the launcher DispatchActivity, which queues the token upload and opens the camera screen. */
@RunWith(AppTestRunner::class)
class StartTest {
    @Test
    fun launchStartsSdksQueuesTokenUploadAndOpensCameraScreen() {
        val app = RuntimeEnvironment.getApplication() as RumbleApp
        assertNotNull(FirebaseApp.getInstance())
        assertTrue(Timber.forest().any { it is CrashlyticsTree })
        assertNotNull(OneSignal.getPermissionSubscriptionState())
        assertEquals(app.getString(R.string.appsflyer_dev_key), AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY))

        // setup() runs create, start and resume, so the launcher's whole launch path has finished
        // before any assertion reads its results.
        val dispatch = Robolectric.buildActivity(DispatchActivity::class.java).setup().get()

        assertTrue(dispatch.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(dispatch).nextStartedActivity.component!!.className)
        val jobs = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        // Comparing with a one-element list means exactly one job is pending, so a second queued
        // upload or any other job fails the test.
        assertEquals(listOf(MaybeUploadTokenService::class.java.name), jobs.map { it.service.className })
    }
}
