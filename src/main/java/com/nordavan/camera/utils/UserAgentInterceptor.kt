/*
 * Rewrites the User-Agent header of each outgoing OkHttp request with one built from the Android
 * SDK level and the device brand and model.
 */
package com.nordavan.camera.utils

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.header("User-Agent", buildUserAgent())
        // The rebuilt request, not the original, is passed on to the rest of the chain.
        return chain.proceed(requestBuilder.build())
    }

    private fun buildUserAgent(): String {
        val sdkVersion = "/${Build.VERSION.SDK_INT}"
        val device = " Device/${Build.BRAND} (${Build.MODEL})"
        // Produces, for example, "Android/33 Device/<brand> (<model>)
        // Application/com.nordavan.camera (79)", which replaces any User-Agent already on the
        // request.
        return "Android$sdkVersion$device Application/com.nordavan.camera (79)"
    }
}
