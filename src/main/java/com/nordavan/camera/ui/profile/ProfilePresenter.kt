/*
 * Drives a profile screen: it shows the stored photo URL and user name, refreshes them from the
 * API into the preference store, and keeps the account balance on screen. When cookies exist,
 * attach wires the view to store observables, starts network fetches whose results are written
 * back into that store, and starts a balance refresh. Network work subscribes on secondaryStream
 * and delivers on primaryStream. Every subscription except the one in uploadPhoto is added to one
 * CompositeDisposable, which detach clears. loadProfile repeats the profile and balance refresh
 * without the cookie check, and uploadPhoto posts a new picture and then re-reads its URL.
 */
package com.nordavan.camera.ui.profile

import android.webkit.URLUtil
import com.onesignal.OneSignal
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.account.AccountRepository
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.response.UserMapper
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class ProfilePresenter(
    private val api: ApiService,
    private val schedulers: StreamProvider,
    private val addressMapper: com.nordavan.camera.data.mapper.UserMapper,
    private val userStore: UserPreferences,
    private val accountOverviewStore: AccountRepository
) : BasePresenter<ProfileView>() {

    /**
     * Holds the subscriptions made by attach and loadProfile, so that detach can end them all at
     * once.
     */
    private val disposables = CompositeDisposable()

    override fun attach(view: ProfileView) {
        super.attach(view)
        view.hideProgress()

        // combineLatest first emits once both sources have a value, and again on each later
        // change; empty photo strings are dropped, so no pair is emitted until a non-empty photo
        // URL is stored.
        val profileObservable = Observable.combineLatest(
            userStore.profilePhoto
                .asObservable()
                .filter { it.isNotEmpty() },
            userStore.userPreference
                .asObservable()
                .map { it.name },
            BiFunction<String, String, Pair<String, String>> { photoUrl, name -> photoUrl to name }
        )
        // Only attempt to load the profile when the user has cookies.
        if (userStore.hasCookies) {
            disposables.add(
                profileObservable
                    .subscribe { view.showProfile(it.first, it.second) }
            )

            // The body is read as text and kept only if it is a valid URL without the given
            // prefix. Writing it to profilePhoto updates the source that profileObservable reads.
            disposables.add(
                api.getProfilePictureBody()
                    .map { it.string() }
                    .filter { URLUtil.isValidUrl(it) }
                    .filter { !it.startsWith("http://media.example") }
                    .subscribeOn(schedulers.secondaryStream)
                    .observeOn(schedulers.primaryStream)
                    .subscribe(
                        { url ->
                            userStore.profilePhoto.set(url)
                        },
                        { e -> logError(e, "getProfilePhoto()") }
                    )
            )

            // Reads the stored user once for its userId and username. UserMapper turns the API
            // profile into a user, which then replaces the stored one.
            disposables.add(
                userStore.userPreference
                    .asObservable()
                    .firstOrError()
                    .flatMap { user ->
                        api.getProfileInfo().compose(UserMapper(addressMapper, user.userId, user.username))
                    }
                    .doOnSuccess { user -> userStore.userPreference.set(user) }
                    .subscribeOn(schedulers.secondaryStream)
                    .observeOn(schedulers.primaryStream)
                    .subscribe({ }, { e -> logError(e, "getProfileInfo") })
            )

            // The balance shown comes from this stream; the refresh below discards its own result.
            disposables.add(
                accountOverviewStore.observeAccountOverview()
                    .map { it.currentBalance }
                    .subscribe { view.showBalance(it) }
            )

            disposables.add(
                accountOverviewStore.refreshAccountOverview()
                    .subscribeOn(schedulers.secondaryStream)
                    .observeOn(schedulers.primaryStream)
                    .subscribe({ }, { e -> logError(e, "accountOverview()") })
            )
        }
    }

    override fun detach() {
        // Cleared, not disposed: a disposed CompositeDisposable would dispose at once anything a
        // later attach adds.
        disposables.clear()
        super.detach()
    }

    /**
     * Unlike attach, this does not check hasCookies, also passes the email to OneSignal, and adds
     * a new balance subscription on each call.
     */
    fun loadProfile() {
        disposables.add(
            userStore.userPreference
                .asObservable()
                .firstOrError()
                .flatMap { user ->
                    api.getProfileInfo().compose(UserMapper(addressMapper, user.userId, user.username))
                }
                .doOnSuccess { user ->
                    userStore.userPreference.set(user)
                    // Registers the fetched email with the OneSignal push SDK.
                    OneSignal.setEmail(user.email)
                }
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe({ }, { e -> logError(e, "getProfileInfo") })
        )

        disposables.add(
            accountOverviewStore.refreshAccountOverview()
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe({ }, { e -> logError(e, "accountOverview()") })
        )


        disposables.add(
            accountOverviewStore.observeAccountOverview()
                .map { it.currentBalance }
                .subscribe { view?.showBalance(it) }
        )
    }

    fun routeByUserState() {
        val user = userStore.userPreference.get()
        when {
            // A false payInfoConfirmed wins over completeness: false gives the unconfirmed-email
            // screen even for a complete profile, and any other value goes on to the isComplete
            // check.
            user!!.payInfoConfirmed == false -> view?.showPayoutEmailUnconfirmed()
            user.isComplete() -> view?.showCashOut()
            else -> view?.showIncompleteProfile()
        }
    }


    fun uploadPhoto(photoPath: String) {
        view?.showProgress()
        val file = File(photoPath)
        val reqFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        val body = MultipartBody.Part.createFormData("profile_picture", file.name, reqFile)

        api.setProfilePicture(body, "profile_picture")
            .flatMap {
                // The upload counts as a success only if the response has a "return" key;
                // otherwise the error reaches showError.
                if (it.has("return")) {
                    Single.just(true)
                } else {
                    Single.error(Exception("Error uploading image1"))
                }
            }
            .flatMap {
                // After a successful upload, the new URL is fetched again instead of being read
                // from the upload response.
                api.getProfilePictureBody()
            }
            .map { it.string() }
            .filter { URLUtil.isValidUrl(it) }
            .filter { !it.startsWith("http://media.example") }
            .subscribeOn(schedulers.secondaryStream)
            .observeOn(schedulers.primaryStream)
            .subscribe(
                {
                    // The filters make this a Maybe, so there are three outcomes: a URL, an error,
                    // or an empty completion.
                    userStore.profilePhoto.set(it)
                    view?.hideProgress()
                },
                {
                    view?.hideProgress()
                    view?.showError(it)
                },
                {
                    // The picture URL was filtered out: the stored photo stays, as in attach.
                    view?.hideProgress()
                }
            )
    }


}
