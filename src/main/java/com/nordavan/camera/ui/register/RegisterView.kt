/*
 * Callbacks the register presenter uses for loading, field errors, failures and a finished
 * sign-up.
 */
package com.nordavan.camera.ui.register

import com.nordavan.camera.mvp.MvpView

interface RegisterView : MvpView {
    fun showError(e: Throwable)
    fun showLoading()
    fun hideLoading()
    fun showUsernameError(message: String?)
    fun clearUsernameError()
    fun showEmailError(message: String?)
    fun clearEmailError()
    fun onRegistered()
}
