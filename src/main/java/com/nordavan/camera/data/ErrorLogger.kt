/*
 * Logs each throwable's localized message at debug level through Timber; the shared ERROR_LOGGER
 * instance serves every caller.
 */
package com.nordavan.camera.data

import io.reactivex.functions.Consumer
import timber.log.Timber

internal class ErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.d("DRTR ERROR ${it.localizedMessage}")
    }

    companion object {
        val ERROR_LOGGER = ErrorLogger()
    }
}
