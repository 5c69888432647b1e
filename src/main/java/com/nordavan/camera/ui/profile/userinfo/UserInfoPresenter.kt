/*
 * Drives the user-info screen: on attach it shows the content and pushes each stored user to the
 * view, and it answers taps on sign out, edit, cancel and change password. A password change is
 * checked locally, sent to the API on the secondary stream and turned into success or failure by
 * PasswordResponseMapper. The result is reported back on the primary stream. Sign-out wipes the
 * cookies and the stored user before sending the view to the dispatch screen.
 */
package com.nordavan.camera.ui.profile.userinfo

import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.PersistentCookieJar
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class UserInfoPresenter @Inject constructor(
    private val api: ApiService,
    private val schedulers: StreamProvider,
    private val userStore: UserPreferences,
    private val cookieJar: PersistentCookieJar
) : BasePresenter<UserInfoView>() {

    private val disposables = CompositeDisposable()

    override fun attach(view: UserInfoView) {
        super.attach(view)

        // Nothing in attach waits on a request, so the content is shown at once.
        view.hideLoading()

        // show the stored user's info
        disposables.add(
            userStore.userPreference.asObservable()
                .subscribe(
                    { view.showUserInfo(it) },
                    ErrorLogConsumer
                )
        )
    }

    fun onSignOutClicked() {
        cookieJar.clearCookies()
        userStore.clear()

        view?.navigateToDispatch()
    }

    fun onCancelClicked() {
        view?.hideCancelButton()
    }

    fun onEditPasswordClicked() {
        view?.showEditPasswordForm()
    }

    /**
     * Checks run in order, empty new password first and then mismatch, so "" with "x" reports
     * empty, not mismatch; the old password is passed on unchecked.
     */
    fun changePassword(oldPass: String, newPass: String, rePass: String) {

        if (newPass.isEmpty()) {
            view?.showEmptyPasswordError()
            return
        }

        if (newPass != rePass) {
            view?.showPasswordMismatch()
            return
        }

        view?.showLoading()

        api.changePassword(oldPass, newPass)
            .flatMapCompletable(PasswordResponseMapper)
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe({
                view?.hideLoading()
                // Closing the form after success runs the fragment's reverse animation and brings
                // back the password row.
                view?.hideCancelButton()
                view?.showPasswordChanged()
            }, {
                view?.hideLoading()
                view?.showError(it)
            })
    }

    override fun detach() {
        disposables.dispose()
        super.detach()
    }
}
