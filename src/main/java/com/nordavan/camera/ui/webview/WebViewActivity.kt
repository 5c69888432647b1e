/*
 * Shows one web page in an in-app WebView under a toolbar with an Up button. createIntent stores
 * the address as EXTRA_URL. onCreate installs a WebViewClient that hands non-network or off-site
 * links to other apps, turns on JavaScript and loads that address. Back walks the WebView's
 * history before closing the activity. On API 23 and below, each finished page schedules a script
 * that resizes elements of class zopim.
 */
package com.nordavan.camera.ui.webview

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseActivity
import timber.log.Timber

class WebViewActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.web_view_activity

    companion object {

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("EXTRA_URL", url)

            return intent
        }
    }

    /**
     * Read on first access; a missing extra throws when onCreate calls loadUrl.
     */
    private val url: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("EXTRA_URL") ?:
        throw IllegalStateException("You must provide the url to open in the intent as EXTRA_URL")
    }

    /**
     * Both must be assigned before onCreate uses them after super.onCreate; reading them
     * unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var webView: WebView

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        // Non-null only because setSupportActionBar ran just before.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        webView.webViewClient = object : WebViewClient() {
            private fun handleUrl(uri: Uri): Boolean {
                Timber.d("shouldOverrideUrlLoading(): %s", uri)
                // Any non-http(s) link, or any host other than exactly "nordavan.com" (subdomains
                // included), opens outside. Returning true stops the WebView from loading it.
                val shouldOverride = !URLUtil.isNetworkUrl(uri.toString()) || uri.host != "nordavan.com"
                if (shouldOverride) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app opens this link; the page stays as it is.
                        Timber.e(e)
                    }
                }
                return shouldOverride
            }

            // Older platforms call the String overload and newer ones the request overload; both
            // go through handleUrl, so the rule is the same.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(Uri.parse(url))
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleUrl(request.url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // On API 23 and below, give the chat widget elements fixed dimensions after a delay.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    // Handler() binds to the current thread's Looper, the UI thread here, so the
                    // script runs there three seconds later against this activity's webView.
                    Handler().postDelayed({
                        this@WebViewActivity
                            .webView
                            .evaluateJavascript(
                                "(function(){ var elements = document.getElementsByClassName('zopim'); for (var i = 0; i < elements.length; i++) { elements[i].style.width = '136px'; elements[i].style.height = '36px'; } })()",
                                null)
                    }, 3000)
                }
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes the activity outright, skipping WebView history; the call still reaches
        // super.
        if(item.itemId == android.R.id.home)
            finish()

        return super.onOptionsItemSelected(item)
    }

}
