package com.nordavan.camera.utils

import android.content.Context
import android.system.ErrnoException
import i.c0
import i.u
import java.net.ConnectException
import java.net.SocketTimeoutException

class NetworkErrorInterceptor (context : Context) : u {

    override fun intercept(chain: u.a): c0 {
        try {
            return chain.a(chain.i())
        } catch (e : Exception) {
            // Only these three types get the log line. Every exception is rethrown, so callers
            // still see the failure.
            if (e is ConnectException || e is ErrnoException || e is SocketTimeoutException) {
                m.a.a.b("Error Network is unreachable. Check your network and try again!")
            }
            throw e
        }
    }
}
