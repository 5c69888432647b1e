/*
 * Declares what UserInfoPresenter can ask of its screen: show the user, loading and errors,
 * password feedback, open or close the password form, and leave for dispatch.
 */
package com.nordavan.camera.ui.profile.userinfo

import com.nordavan.camera.mvp.MvpView
import com.nordavan.camera.data.address.User

interface UserInfoView : MvpView {

    fun showUserInfo(user: User)
    fun hideCancelButton()
    fun showPasswordMismatch()
    fun showEmptyPasswordError()
    fun showPasswordChanged()
    fun showLoading()
    fun hideLoading()
    fun showError(t: Throwable)
    fun showEditPasswordForm()
    fun navigateToDispatch()
}
