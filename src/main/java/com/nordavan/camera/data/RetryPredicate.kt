package com.nordavan.camera.data

import io.reactivex.functions.BiPredicate
import java.io.IOException

/**
 * Retries only IOExceptions, and only while the retry count is below 2.
 */
internal class RetryPredicate : BiPredicate<Int, Throwable> {
    override fun test(t1: Int, throwable: Throwable): Boolean {
        val retry = t1 < 2 && throwable is IOException
        return retry
    }

    companion object {
        val RETRY_CHECK = RetryPredicate()
    }
}
