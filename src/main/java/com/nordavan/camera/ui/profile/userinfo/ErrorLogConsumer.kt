/*
 * Serves as an RxJava error callback that logs the throwable through Timber at error level with
 * the fixed message "attachView()".
 */
package com.nordavan.camera.ui.profile.userinfo

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Timber.e(error, "attachView()")
    }
}
