package com.nordavan.camera.ui.webview

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.nordavan.camera.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.nordavan.camera.AppTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 9, job 6: the in-app browser for the privacy and terms pages. */
@RunWith(AppTestRunner::class)
class WebViewActivityTest {

    @Test
    fun opensItsUrl_sendsOtherHostsOut_backWalksHistory() {
        val privacy = "https://app.example/s/privacy.html?noheader"
        val controller = Robolectric.buildActivity(WebViewActivity::class.java,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), privacy)).setup()
        val activity = controller.get()
        val web = activity.findViewById<WebView>(R.id.webView)
        assertEquals(privacy, shadowOf(web).lastLoadedUrl)
        shadowOf(web).pushEntryToHistory(privacy) // the engine's history, as it loads each page
        assertTrue(web.settings.javaScriptEnabled)

        val client = shadowOf(web).webViewClient
        // A link to another host opens outside the app.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page"))
        val out = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals(Uri.parse("https://elsewhere.example/page"), out.data)
        // A link on the site itself stays in the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://nordavan.com/help"))
        assertNull(shadowOf(activity).nextStartedActivity)
        // A link that no app on the phone opens stays out of the web view, and the screen stays.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"))
        assertFalse(activity.isFinishing)

        web.loadUrl("https://nordavan.com/help")
        shadowOf(web).pushEntryToHistory("https://nordavan.com/help")
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(web).goBackInvocations)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
