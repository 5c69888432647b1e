/*
 * Screen contract LoginPresenter drives: progress, success, errors, and a hand-off to registration
 * with the social account's id, name, email and token.
 */
package com.nordavan.camera.ui.login

import com.nordavan.camera.mvp.MvpView

interface LoginView : MvpView {
    fun showLoginSuccess()
    fun showError(error: Throwable)
    fun showProgress()
    fun hideProgress()
    fun showRegistration(facebookId: Long,
                         name: String,
                         email: String,
                         facebookToken: String)

}
