/*
 * Loads, saves and submits the user's payout settings for the attached CashOutView. On attach it
 * reads the stored user and shows the saved payment method as a selection index, along with the
 * account email. updatePaymentInfo sends the full address and payout fields to the server.
 * requestCashOut checks the email first and then calls the cash-out endpoint. Both requests run on
 * the secondary stream, deliver results on the primary stream, and share one disposable field; a
 * later call replaces it, and detach disposes whatever it holds.
 */
package com.nordavan.camera.cashout

import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.response.ErrorBodyTransformer
import com.nordavan.camera.data.response.MessageTransformer
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.disposables.Disposable

class CashOutPresenter(
        private val api: ApiService,
        private val updateProfileTransformer: ErrorBodyTransformer,
        private val userStore: UserPreferences,
        private val schedulers: StreamProvider) : BasePresenter<CashOutView>() {

    private var disposable: Disposable? = null

    override fun attach(view: CashOutView) {
        super.attach(view)

        val user = userStore.userPreference.get()
        // The stored method name is mapped back to its index: "cheque" gives 1, and an unknown
        // name falls back to 0.
        user.paymentInfo.run { view.showPaymentDetails(paymentMethods.indexOfValue(method), this.email) }
    }

    /**
     * The value's position among the map values equals its key only because mapOf keeps insertion
     * order and the keys run 0, 1; a value not in the map yields 0.
     */
    private fun Map<Int, String>.indexOfValue(value: String): Int =
            if (containsValue(value)) values.indexOf(value) else 0

    fun updatePaymentInfo(paymentMethod: Int, payPalEmail: String) {
        view?.showLoading()

        val user = userStore.userPreference.get()

        // ignoreElement drops the response body, so success only shows a message with null text,
        // and failures go to showError.
        disposable = api.updateAddress(user.apiKey, buildPayoutParams(user, paymentMethod, payPalEmail))
                .compose(updateProfileTransformer).ignoreElement()
                .subscribeOn(schedulers.secondaryStream).observeOn(schedulers.primaryStream)
                .subscribe({ view?.showMessage(null) }, { throwable ->
                    throwable.printStackTrace()
                    view?.showError(throwable)
                })
    }

    fun requestCashOut(paymentMethod: Int, payPalEmail: String) {
        // Only a non-empty address containing "@" gets through, and it is checked before the
        // loading state is shown; paymentMethod is not used by this request.
        if (payPalEmail.isEmpty() || payPalEmail.contains("@").not()) {
            view?.showInvalidEmail()
            return
        }

        view?.showLoading()

        val user = userStore.userPreference.get()

        // addid must be set on the stored user, otherwise !! throws before the request is sent.
        disposable = api.cashout(user.addid!!).compose(MessageTransformer()).ignoreElement()
                .subscribeOn(schedulers.secondaryStream).observeOn(schedulers.primaryStream)
                .subscribe({ view?.showMessage("Cash out has been successfully requested, please expect payment within 8-14 days.") }, { throwable ->
                    throwable.printStackTrace()
                    view?.showError(throwable)
                })
    }

    /**
     * An index other than 0 or 1 or a missing countryId throws through the !! operators.
     */
    private fun buildPayoutParams(user: User, paymentMethod: Int, payPalEmail: String): Map<String, String> {
        val address = user.address

        return mapOf("fullname" to user.name,
                "address1" to address.address,
                "city" to address.city,
                "stateprov" to address.stateProv,
                "postalcode" to address.postalCode,
                "country" to address.country,
                "countryID" to address.countryId!!,
                "phone" to user.phone,
                "paymethod" to paymentMethods[paymentMethod]!!,
                "payinfo" to payPalEmail)
    }

    private companion object {
        // API names of the payment methods, keyed by their selection index
        val paymentMethods = mapOf(
                0 to "paypal",
                1 to "cheque")
    }

    override fun detach() {
        // Cancels the most recently started request so its callbacks no longer run after detach.
        disposable?.dispose()
        super.detach()
    }
}
