package com.nordavan.camera.ui.profile

import com.nordavan.camera.mvp.MvpView

interface ProfileView : MvpView {
    fun showProfile(url: String, name: String)
    fun showError(it: Throwable)
    fun showProgress()
    fun hideProgress()
    /**
     * The presenter passes the current account balance here.
     */
    fun showName(fullName: String)
    fun showSetup()
    fun showHome()
    fun showLoggedInOptions()
}
