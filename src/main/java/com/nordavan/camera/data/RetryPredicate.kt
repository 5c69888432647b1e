/*
 * Permits a retry only for IOException and only while RxJava's count, which starts at 1, is below
 * 2: one retry per source.
 */
package com.nordavan.camera.data

import io.reactivex.functions.BiPredicate
import java.io.IOException

internal class RetryPredicate : BiPredicate<Int, Throwable> {
    override fun test(retryCount: Int, throwable: Throwable): Boolean {
        return retryCount < 2 && throwable is IOException
    }

    companion object {
        val RETRY_CHECK = RetryPredicate()
    }
}
