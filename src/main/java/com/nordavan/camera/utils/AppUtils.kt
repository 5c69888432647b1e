/*
 * Extension and top-level helpers for views, media, text and files, each standing alone with no
 * shared state. View lookups are deferred through unsynchronized lazies. Content queries read one
 * row and close their cursor. Size-dependent work waits for the first layout pass.
 */
package com.nordavan.camera.utils

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.nordavan.camera.ui.webview.WebViewActivity
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The lookup runs on first access, so the property must not be read before the layout is set; a
 * missing id throws through the non-null assertion, and NONE skips locking.
 */
fun <T : View> Activity.bindView(@IdRes res: Int): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(res)!! }
}

fun <T> lazyNone(initializer: () -> T): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE, initializer)
}

/**
 * Minutes are not wrapped into hours: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds,
 * "02:05", while 3600000 ms gives "60:00"; zero gives "00:00".
 */
fun formatDuration(duration: Long): String {
    if (duration < 0) {
        throw IllegalArgumentException("Time must be > 0 $duration")
    }
    val minute = TimeUnit.MILLISECONDS.toMinutes(duration)
    val second = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(minute)
    return String.format(Locale.US, "%02d:%02d", minute, second)
}

fun Context.createSpanWithLink(@StringRes stringRes: Int,
                               @StringRes linkTextId: Int, url: String): CharSequence {
    val linkText = getString(linkTextId)
    val wholeText = resources.getString(stringRes, linkText)
    val spannableString = SpannableString(wholeText)
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity(WebViewActivity.createIntent(this@createSpanWithLink, url))
        }
    }
    // The span runs from the first occurrence of the link text to the end of the whole string, so
    // the link text is expected to be present and last; indexOf yields -1 otherwise.
    spannableString.setSpan(clickableSpan, spannableString.indexOf(linkText),
        spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spannableString
}

fun getVideoThumbnail(context: Context, videoUri: Uri): Bitmap? {
    // parseId reads the trailing numeric path segment of the URI as the media row id; the call
    // returns null when no thumbnail exists.
    return MediaStore.Video.Thumbnails.getThumbnail(
        context.contentResolver, ContentUris.parseId(videoUri), MediaStore.Images.Thumbnails.MINI_KIND, null
    )
}

fun Fragment.closeKeyboard() {
    // The non-null assertion throws if the fragment is detached; with no focused view there is
    // nothing to hide.
    val view = activity!!.currentFocus
    if (view != null) {
        val inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * The receiver is parsed as a content URI, and the size is returned in whole megabytes, truncated:
 * 5500000 bytes gives 5. A null or empty cursor gives 0.
 */
fun String.fileSize(context: Context): Long {
    val contentResolver = context.contentResolver
    val cursor =
        contentResolver?.query(Uri.parse(this), null, null, null, null, null)
    return try {
        cursor?.let {
            if (it.moveToFirst()) {
                val fileSize = it.getLong(it.getColumnIndex(OpenableColumns.SIZE))
                if (fileSize > 0) fileSize / (1024 * 1024) else fileSize
            } else 0L
        } ?: 0L
    } finally {
        cursor?.close()
    }
}

/**
 * Returns true if the device is connected to Wifi
 */
fun Activity.isWifiConnected() : Boolean {
    val connectivityManager = this
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    return activeNetwork?.type == ConnectivityManager.TYPE_WIFI
}

fun <T : View> T.width(function: (Int) -> Unit) {
    // A width of 0 is taken as not yet laid out; the listener removes itself first so the callback
    // fires once.
    if (width == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(width)
            }
        })
    } else {
        function(width)
    }
}

fun File.writeBitmap(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): File {
    // The stream is closed even if compressing throws; the receiver is returned for chaining.
    FileOutputStream(this).use { out ->
        bitmap.compress(format, quality, out)
        out.flush()
    }
    return this
}
