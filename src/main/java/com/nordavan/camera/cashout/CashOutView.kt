/*
 * Contract for the payout screen: it shows saved details, progress, invalid-email errors, failures
 * and result messages.
 */
package com.nordavan.camera.cashout

import com.nordavan.camera.mvp.MvpView

interface CashOutView : MvpView {

    fun showPaymentDetails(method: Int, payPalAccount: String)

    fun showLoading()

    fun showInvalidEmail()

    fun showError(throwable: Throwable)

    fun showMessage(message: String?)
}
