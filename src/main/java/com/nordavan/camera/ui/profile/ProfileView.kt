/*
 * Lists the callbacks the profile presenter uses to show the photo and name, balance, progress,
 * errors and payout routing screens.
 */
package com.nordavan.camera.ui.profile

import com.nordavan.camera.mvp.MvpView

interface ProfileView : MvpView {
    fun showProfile(url: String, name: String)
    fun showError(it: Throwable)
    fun showProgress()
    fun hideProgress()
    fun showBalance(balance: String)
    fun showPayoutEmailUnconfirmed()
    fun showIncompleteProfile()
    fun showCashOut()
}
