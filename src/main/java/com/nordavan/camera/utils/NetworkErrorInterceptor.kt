/*
 * OkHttp interceptor that passes each request on unchanged and logs a reachability message when it
 * fails with ConnectException, ErrnoException or SocketTimeoutException.
 */
package com.nordavan.camera.utils

import android.content.Context
import android.system.ErrnoException
import okhttp3.Response
import okhttp3.Interceptor
import java.net.ConnectException
import java.net.SocketTimeoutException

class NetworkErrorInterceptor (context : Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e : Exception) {
            if (e is ConnectException || e is ErrnoException || e is SocketTimeoutException) {
                timber.log.Timber.e("Error Network is unreachable. Check your network and try again!")
            }
            // Every exception is rethrown, so callers still see the failure; logging is the only
            // effect.
            throw e
        }
    }
}
