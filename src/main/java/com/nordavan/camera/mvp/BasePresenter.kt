/*
 * Keeps a nullable view reference between attach and detach, so subclasses must reach the view
 * through safe calls.
 */
package com.nordavan.camera.mvp

import timber.log.Timber
import java.io.IOException

open class BasePresenter<V : MvpView> : MvpPresenter<V> {

    protected var view: V? = null

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {
        view = null
    }

    /**
     * I/O failures only print a stack trace; any other throwable is logged as an error together
     * with the message.
     */
    protected fun logError(throwable: Throwable, message: String) {
        when (throwable) {
            is IOException -> throwable.printStackTrace()
            else -> Timber.e(throwable, message)
        }
    }
}
