package com.nordavan.camera.utils

import android.content.Context
import i.c0
import i.u
import java.net.UnknownHostException

class UnknownHostInterceptor(context: Context) : u {

    override fun intercept(chain: u.a): c0 {

        try {
            return chain.a(chain.i())
        } catch (exception: Exception) {

            // Only UnknownHostException is logged, and every exception is still rethrown.
            if (exception is UnknownHostException) {
                m.a.a.b("Please check your network connection!")
            }
            throw exception
        }
    }

}
