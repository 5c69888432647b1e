/*
 * Drives the sign-up screen: it checks username and email against the server when a field loses
 * focus, and runs either a password or a Facebook registration. Both registrations empty the
 * cookie jar, post the form through ApiService, turn the reply into a user id, fetch the profile
 * for that id and save the mapped User in UserPreferences before the view hears of it. Network
 * work runs on schedulers.secondaryStream and results come back on primaryStream, so view
 * callbacks happen there. After success the email goes to OneSignal and a separate newsletter
 * request is started without waiting for it.
 */
package com.nordavan.camera.ui.register

import android.annotation.SuppressLint
import com.google.gson.JsonObject
import com.onesignal.OneSignal
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.PersistentCookieJar
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.mapper.UserMapper
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.dto.CheckResponse
import com.nordavan.camera.data.response.UserIdTransformer
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.SingleSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import timber.log.Timber

class RegisterPresenter(
    private val api: ApiService,
    private val schedulers: StreamProvider,
    private val userAddressMapper: UserMapper,
    private val userStore: UserPreferences,
    private val cookieJar: PersistentCookieJar
) : BasePresenter<RegisterView>() {

    /**
     * Hides the spinner on every attach, so a newly attached view starts without a loading state.
     */
    override fun attach(view: RegisterView) {
        super.attach(view)
        view.hideLoading()
    }

    /**
     * Losing focus sends the value for a remote check; gaining focus only clears the old error so
     * it does not stay up while the user edits.
     */
    fun checkUsername(hasFocus: Boolean, username: String) {
        if (hasFocus.not()) {
            requestUsernameCheck(username)
        } else {
            view?.clearUsernameError()
        }
    }

    private fun requestUsernameCheck(username: String) {
        // Only the username field is sent. A reply whose username block is missing or has a status
        // other than 1 shows the error, with a message that may be null; a failed call is only
        // printed and leaves the view as it was.
        api.checkRegistration(mapOf(UsernameKey to username))
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe(Consumer<CheckResponse> { result ->
                // status 1 means the username passed the check
                if (result.username?.status == 1) {
                    view?.clearUsernameError()
                } else {
                    view?.showUsernameError(result.username?.message)
                }
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    fun checkEmail(hasFocus: Boolean, email: String) {
        if (hasFocus.not()) {
            requestEmailCheck(email)
        } else {
            view?.clearEmailError()
        }
    }

    /**
     * Same flow as requestUsernameCheck, reading the email block of the reply instead.
     */
    private fun requestEmailCheck(email: String) {
        api.checkRegistration(mapOf(EmailKey to email))
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe(Consumer<CheckResponse> { result ->
                // status 1 means the email passed the check
                if (result.email?.status == 1) {
                    view?.clearEmailError()
                } else {
                    view?.showEmailError(result.email?.message)
                }
            }, Consumer<Throwable> { it.printStackTrace() })
    }

    fun register(
            name: String,
            username: String,
            email: String,
            password: String,
            rePassword: String,
            referrer: String
    ) {
        // Field names come from the companion constants; the mobile register and terms fields are
        // always sent with fixed values.
        val registerData = mapOf(
                NameKey to name,
                UsernameKey to username,
                EmailKey to email,
                PasswordKey to password,
                RePasswordKey to rePassword,
                MobileRegisterKey to MobileRegisterValue,
                TermsKey to TermsDefaultValue,
                ReferrerKey to referrer
        )

        // Clears both field errors before the request so messages from the focus checks do not
        // stay up during submission.
        view?.clearUsernameError()
        view?.clearEmailError()
        view?.showLoading()

        // The jar is emptied before the request is built, so no cookie kept from an earlier
        // session is still stored when registration begins.
        cookieJar.clearCookies()
        // The register reply is reduced to a Long user id, and that id and the typed username feed
        // the fully qualified response UserMapper, a different class from the injected mapper,
        // around the profile request. doOnSuccess sits before observeOn, so the save runs on the
        // secondary stream and ends before the success consumer runs. A failure at any step skips
        // the save and goes to the error consumer.
        api.registerNewUser(registerData)
                .compose(UserIdTransformer())
                .flatMap(Function<Long, SingleSource<out User>> { userId ->
                    api.getProfileInfo()
                            .compose(com.nordavan.camera.data.response.UserMapper(userAddressMapper, userId, username))
                })
                .doOnSuccess(Consumer<User> { userStore.user.set(it) })
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe(Consumer<User> {
                    // Loading is not hidden on success; onRegistered is the last call, after the
                    // push email and the newsletter request have been started.
                    OneSignal.setEmail(email)
                    subscribeToMailingList(username, email)
                    view?.onRegistered()
                }, Consumer<Throwable> {
                    // Hides loading before showing the error so the form can be submitted again.
                    it.printStackTrace()
                    view?.hideLoading()
                    view?.showError(it)
                })

    }

    fun registerWithFacebook(
            username: String,
            email: String,
            userId: Long,
            token: String,
            fbAppId: String
    ) {
        // userId is the caller's own id, sent as a string under m_user_id; the id used for the
        // profile later comes from the server reply.
        val registerData = mapOf(
                UsernameKey to username,
                EmailKey to email,
                TermsKey to TermsDefaultValue,
                UserIdKey to userId.toString(),
                AccessTokenKey to token,
                AppIdKey to fbAppId,
                FbPostKey to "0",
                MobileRegisterKey to MobileRegisterValue
        )

        view?.clearUsernameError()
        view?.clearEmailError()
        view?.showLoading()

        cookieJar.clearCookies()
        // Same pipeline as register, so the same ordering and failure rules hold.
        api.registerWithFacebook(registerData)
                .compose(UserIdTransformer())
                .flatMap(Function<Long, SingleSource<out User>> { newUserId ->
                    api.getProfileInfo()
                            .compose(com.nordavan.camera.data.response.UserMapper(userAddressMapper, newUserId, username))
                })
                .doOnSuccess(Consumer<User> { userStore.user.set(it) })
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe(Consumer<User> {
                    OneSignal.setEmail(email)
                    subscribeToMailingList(username, email)
                    view?.onRegistered()
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    view?.hideLoading()
                    view?.showError(it)
                })
    }

    /**
     * The Disposable from subscribe is dropped, which is what the lint suppression covers; the
     * outcome is only logged and never reaches the view, so a failed newsletter request does not
     * change the registration result.
     */
    @SuppressLint("CheckResult")
    fun subscribeToMailingList(username: String, email: String) {
        val registerData = mapOf(
                NameKey to username,
                EmailKey to email,
                "list" to "1"
        )
        api.subscribeToNewsletter(registerData).doOnSuccess(Consumer<JsonObject> { Timber.d("OnSuccess sendy ${it}") }).subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe(Consumer<JsonObject> {
                    Timber.d("Success sendy $it")
                }, Consumer<Throwable> { it.printStackTrace()
                    Timber.d("Error sendy $it") })
    }

    /**
     * Keys and fixed values of the form fields sent to the server.
     */
    companion object {
        private const val UsernameKey = "username"
        private const val EmailKey = "email"
        private const val PasswordKey = "password"
        private const val RePasswordKey = "retype_password"
        private const val MobileRegisterKey = "mobileRegister"
        private const val MobileRegisterValue = "2"
        private const val TermsKey = "terms"
        private const val TermsDefaultValue = "1"
        private const val NameKey = "name"
        private const val ReferrerKey = "referrer"
        private const val UserIdKey = "m_user_id"
        private const val AccessTokenKey = "m_access_token"
        private const val AppIdKey = "m_app_id"
        private const val FbPostKey = "fbPost"
    }
}
