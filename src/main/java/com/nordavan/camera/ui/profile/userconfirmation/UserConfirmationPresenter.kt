/*
 * Drives the user confirmation screen by keeping the user being edited in a relay that starts from
 * the stored profile and is replaced with a modified copy by each setter. On attach, that relay is
 * combined with the stored profile and the country list into an EditProfileModel, which is
 * re-rendered whenever any of the three emits. confirmUpdate sends the edited fields to the API
 * and then reloads the profile into preferences. Place lookups and external place results feed
 * addresses into the same relay. attach must run before the setters so that the relay holds the
 * stored user and not the placeholder.
 */
package com.nordavan.camera.ui.profile.userconfirmation

import com.google.gson.Gson
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.address.Address
import com.nordavan.camera.data.address.AddressDto
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.country.CountryStore
import com.nordavan.camera.data.mapper.AddressMapper
import com.nordavan.camera.data.mapper.UserMapper
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.response.ErrorBodyTransformer
import com.nordavan.camera.utils.StreamProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.subjects.BehaviorSubject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Presenter for user confirmation screen.
 */
class UserConfirmationPresenter(
    private val userStore: UserPreferences,
    private val api: ApiService,
    private val updateProfileTransformer: ErrorBodyTransformer,
    private val schedulerProvider: StreamProvider,
    private val placesAddressMapper: AddressMapper,
    private val userAddressMapper: UserMapper,
    private val gson: Gson,
    private val dateFormat: DateFormat,
    private val queryMapper: UserFieldMapper,
    private val countryStore: CountryStore
) : BasePresenter<UserConfirmationView>() {
    /**
     * Holds the attach stream, external place results and profile refreshes, and is cleared on
     * detach.
     */
    private val disposables = CompositeDisposable()
    /**
     * Holds the edited, unsaved user; the EMPTY default keeps value non-null, so the value!! reads
     * below do not fail before the first attach.
     */
    private val userRelay = BehaviorSubject.createDefault(User.EMPTY)

    override fun attach(view: UserConfirmationView) {
        super.attach(view)

        // Resets any pending edits to the saved profile each time a view attaches.
        userRelay.onNext(userStore.userPreference.get())
        // combineLatest emits only after all three sources have produced a value, then again on
        // every edit, stored-profile change or country update.
        disposables.add(Observable.combineLatest(
            userRelay,
            userStore.userPreference.asObservable(),
            countryStore.getCountries().toObservable()
        ) { user, savedUser, countries ->
            val fullName = user.name
            val phoneNumber = user.phone
            val address = user.address
            val birthDay = formatBirthday(user.birthday)
            // The birthday, profile-messaging and resend flags come from the saved user, so
            // unsaved edits never toggle them.
            val birthdaySet = savedUser.birthday.isNotEmpty()
            val showProfileMessaging = !savedUser.isComplete()
            // Only an explicit false shows the resend view.
            val showResendView = savedUser.payInfoConfirmed == false

            EditProfileModel(
                countries,
                fullName,
                phoneNumber,
                address,
                birthDay,
                birthdaySet,
                showProfileMessaging,
                showResendView
            )
        }
            .subscribe({ model -> view.showConfirmation(model) }, { throwable -> Timber.e(throwable, "attachView()") }))

        view.hideProgress()
    }

    override fun detach() {
        // Cleared, not disposed, so a later attach can subscribe again.
        disposables.clear()
        super.detach()
    }

    fun confirmUpdate() {
        val updatedUser = userRelay.value!!
        val cachedUser = userStore.userPreference.get()
        // An incomplete edited user stops here, before any network call is made.
        if (!updatedUser.isComplete()) {
            view?.showVerificationRequired()
            return
        }

        view?.showProgress()
        // The field map is built on the calling thread when confirmUpdate runs, while the API key
        // is read again inside flatMap.
        Single.just(queryMapper.buildFieldMap(updatedUser, cachedUser))
            .flatMap { fields -> api.updateAddress(userStore.userPreference.get().apiKey, fields) }
            .compose(updateProfileTransformer)
            .subscribeOn(schedulerProvider.secondaryStream)
            .observeOn(schedulerProvider.primaryStream)
            .doOnSuccess { refreshProfile() }
            .subscribe({
                view?.hideProgress()
                view?.onProfileUpdated()
            }, { throwable ->
                view?.hideProgress()
                view?.showError(throwable)
            })
    }

    fun resendConfirmationEmail() {
        Timber.d("RESEND EMAIL")
        Single.just("")
            .flatMap { api.sendPaymentConfirmationEmail() }
            .subscribeOn(schedulerProvider.secondaryStream)
            .observeOn(schedulerProvider.primaryStream)
            .doOnSuccess(NoOpConsumer)
            .subscribe({
                view?.showMessage("An email to confirm your payment detail updates has been sent successfully.")
            }, {
                view?.showMessage(it.localizedMessage.orEmpty())
            })
    }

    /**
     * Each setter emits a copy, which makes the attach stream render a new model.
     */
    fun setFullName(fullName: String) =
        userRelay.onNext(userRelay.value!!.copy(name = fullName))

    fun setBirthday(birthday: Date) {
        // Stored as yyyy-MM-dd, the same format that formatBirthday and UserFieldMapper parse.
        val birthdayString = BIRTHDAY_FORMAT.format(birthday)
        userRelay.onNext(userRelay.value!!.copy(birthday = birthdayString))
    }

    fun showCurrentBirthday() {
        val birthdayString = userRelay.value!!.birthday
        // With no birthday set, the picker opens on the current date.
        val birthdayDate = if (birthdayString.isEmpty()) {
            Date()
        } else {
            BIRTHDAY_FORMAT.parse(birthdayString)
        }
        view?.showBirthday(birthdayDate)
    }

    fun updatePhoneNumber(phoneNumber: String) {
        val updatedUser = userRelay.value!!.copy(phone = phoneNumber)
        userRelay.onNext(updatedUser)
    }

    /**
     * A status other than OK maps to Address.EMPTY, which NotEmptyFilter drops, so a failed lookup
     * leaves the relay unchanged.
     */
    fun updatePlaceAddress(placeId: String) {
        api.getPlaceDetails(placeId)
            .map { jsonObject ->
                when (jsonObject["status"].asString) {
                    "OK" -> placesAddressMapper.toAddress(
                        gson.fromJson(
                            jsonObject["result"],
                            AddressDto::class.java
                        )
                    )
                    else -> Address.EMPTY
                }
            }
            .filter(NotEmptyFilter)
            .subscribeOn(schedulerProvider.secondaryStream)
            .observeOn(schedulerProvider.primaryStream)
            .subscribe({ address ->
                val updatedUser = userRelay.value!!.copy(address = address)
                userRelay.onNext(updatedUser)
            }, SubscriptionErrorPrinter)
    }

    /**
     * A null source is ignored; otherwise its subscription lives in disposables until detach.
     */
    fun bindPlaceResult(placeResult: Observable<Address>?) {
        if (placeResult != null) {
            disposables.add(placeResult.subscribe { address ->
                val updatedUser = userRelay.value!!.copy(address = address)
                userRelay.onNext(updatedUser)
            })
        }
    }

    /**
     * Reuses the cached userId and username when mapping the response, then overwrites the stored
     * profile with the result.
     */
    private fun refreshProfile() {
        val cachedUser = userStore.userPreference.get()
        disposables.add(api.getProfileInfo()
            .compose(com.nordavan.camera.data.response.UserMapper(userAddressMapper, cachedUser.userId, cachedUser.username))
            .subscribeOn(schedulerProvider.secondaryStream)
            .observeOn(schedulerProvider.primaryStream)
            .subscribe({ response -> userStore.userPreference.set(response) }, UpdateErrorPrinter))
    }

    /**
     * Converts the stored yyyy-MM-dd text to the injected display format; an empty birthday stays
     * empty.
     */
    private fun formatBirthday(birthday: String): String = when {
        birthday.isEmpty() -> birthday
        else -> dateFormat.format(BIRTHDAY_FORMAT.parse(birthday))
    }

    private object NoOpConsumer : Consumer<Any> {
        override fun accept(httpResponse: Any) {}
    }

    private object NotEmptyFilter : Predicate<Address> {
        override fun test(t: Address): Boolean {
            return t != Address.EMPTY
        }
    }

    private object SubscriptionErrorPrinter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private object UpdateErrorPrinter : Consumer<Throwable> {
        override fun accept(p0: Throwable) {
            p0.printStackTrace()
        }
    }

    companion object {
        /**
         * Locale.US keeps the digits and pattern independent of the device locale.
         */
        private val BIRTHDAY_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
