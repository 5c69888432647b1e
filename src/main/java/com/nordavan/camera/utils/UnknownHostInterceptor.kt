/*
 * OkHttp interceptor that forwards each request unchanged and logs a message when host lookup
 * fails with UnknownHostException.
 */
package com.nordavan.camera.utils

import android.content.Context
import okhttp3.Response
import okhttp3.Interceptor
import java.net.UnknownHostException

class UnknownHostInterceptor(context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        try {
            return chain.proceed(chain.request())
        } catch (exception: Exception) {

            if (exception is UnknownHostException) {
                timber.log.Timber.e("Please check your network connection!")
            }
            // Any other exception is rethrown without being logged.
            throw exception
        }
    }

}
