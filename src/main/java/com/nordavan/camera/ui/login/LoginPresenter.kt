/*
 * Drives the login view through two sign-in flows and push-token registration, each an RxJava
 * chain. Both sign-in flows clear stored cookies, run their calls on schedulers.secondaryStream
 * and report back on schedulers.primaryStream. View calls are null-safe, so they are skipped when
 * no view is set. Password login fetches hash parameters, sends a stretched hash, keeps the
 * profile photo and saves the mapped User. Social login either saves the User and registers its
 * push token, or hands the account details to registration. registerPushToken reads the saved
 * User, so it needs one to have been stored first.
 */
package com.nordavan.camera.ui.login

import android.webkit.URLUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.nordavan.camera.mvp.BasePresenter
import com.nordavan.camera.data.PersistentCookieJar
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.mapper.UserMapper
import com.nordavan.camera.data.remote.ApiService
import com.nordavan.camera.data.dto.ProfileDto
import com.nordavan.camera.utils.StreamProvider
import com.google.android.gms.tasks.OnSuccessListener
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class LoginPresenter(private val api: ApiService,
                     private val schedulers: StreamProvider,
                     private val mapper: UserMapper,
                     private val userStore: UserPreferences,
                     private val gson: Gson,
                     private val cookieJar: PersistentCookieJar) : BasePresenter<LoginView>() {

    fun registerPushToken(){
        val user: User = userStore.userPreference.get()
        // The token arrives asynchronously. The post runs on the io scheduler and its result is
        // handled on the main thread. The user was read beforehand, so its userId is the one sent.
        FirebaseMessaging.getInstance().token.addOnSuccessListener(
            OnSuccessListener<String> { token ->
                api.postToDynamicUrl(
                    "https://video.example/api/User/RegisterPushNotification",
                    mapOf("destination" to token,
                          "user_id" to user.userId.toString(),
                          "type" to "fcm",
                          "app_id" to "1")
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        Consumer<JsonObject> { response ->
                            val json = response["return"].asJsonObject
                            // tokenSent is set only when return.code is exactly 1. Any other code,
                            // or no code, is just logged and leaves tokenSent untouched.
                            if(json.has("code")){
                                if(json["code"].asInt == 1){
                                    userStore.tokenSent.set(true)
                                }else{
                                    Timber.e("Could Not send token() %s", response.toString())
                                }
                            }else{
                                Timber.e("Could Not send token() %s", response.toString())
                            }
                        },
                        StackTraceConsumer
                    )
            }
        )
    }

    override fun attach(view: LoginView) {
        super.attach(view)
        // Each attach hides progress, so the view starts idle.
        view.hideProgress()
    }

    /**
     * Logs the user in to their account. The process is as follows:
     *
     * 1) get the hash parameters for the user name from the api
     * 2) compute the stretched hash
     * 3) send the result to the api and get the user id and profile pic back
     */
    fun login(username: String, password: String){
        // An empty username or password skips the network and only reports an error. Whitespace
        // counts as non-empty.
        if(username.isNotEmpty() && password.isNotEmpty()) {
            view?.showProgress()
            // Cookies from an earlier session are dropped before the first request of this login.
            cookieJar.clearCookies()
            api.getLoginPage(username)
                .flatMap({ response ->
                    val text = response.string()
                    // The hash parameters must look like a bracketed list, e.g. ["a","b","c"].
                    // Anything else fails the chain with "Error getting hashes" before any
                    // password data is sent.
                    if(text.startsWith("[") && text.endsWith("]")){
                        api.login(username, PasswordStretcher().computeStretchedHash(text, password))
                    }else{
                        Single.error<JsonObject>(Exception("Error getting hashes"))
                    }
                })
                .doOnSuccess { response ->
                    if(response.has("userid")){
                        // For responses with a userid, the photo is stored only if profilePic
                        // exists, is a valid URL and doesn't start with the excluded prefix.
                        // Otherwise the stored photo is left as it was.
                        val photo = response["profilePic"]
                        if(photo != null && URLUtil.isValidUrl(photo.asString)){
                            if(!photo.asString.startsWith("http://board.forum.example")){
                                userStore.profilePhoto.set(photo.asString)
                            }
                        }
                    }
                }
                .flatMap({ response ->

                    if(response.has("userid")){
                        // The profile object is parsed into ProfileDto and turned into a User by
                        // the response-package UserMapper transformer. That transformer takes the
                        // mapper plus the response's userid and username. A response without
                        // userid fails with "Wrong username or password!".
                        val profile = gson.fromJson<ProfileDto>(response["profile"].asJsonObject, ProfileDto::class.java)
                        return@flatMap Single.just(profile).compose( com.nordavan.camera.data.response.UserMapper(mapper, response["userid"].asLong, response["username"].asString) )
                    }else{
                        Single.error<User>(Exception("Wrong username or password!"))
                    }

                })
                .doOnSuccess { user -> userStore.userPreference.set(user) }
                .subscribeOn(schedulers.secondaryStream)
                .observeOn(schedulers.primaryStream)
                .subscribe({view?.showLoginSuccess()}, {
                    error ->
                    error.printStackTrace()
                    // Any failure (hash fetch, bad parameters, wrong credentials or a missing
                    // field) hides progress and shows the error. Success leaves progress showing
                    // and calls showLoginSuccess without registering a push token.
                    view?.hideProgress()
                    view?.showError(error);

                })

        }else{

            view?.showError(Exception("Please enter a username and password"))

        }
    }

    fun completeSocialLogin(
        token: String,
        userId: Long,
        name: String,
        email: String
    ){
        view?.showProgress()
        cookieJar.clearCookies()
         // The social id goes to the API as a string together with the token.
         api.loginWithFacebook(userId.toString(), token)
            .flatMap({ response ->

                val responseJson = response["return"]
                val userJson = responseJson?.asJsonObject
                // A missing return object counts as failure. A missing success, profile or user
                // field throws inside flatMap and reaches the error callback.
                if(userJson != null && userJson.asJsonObject["success"].asJsonPrimitive.asBoolean) {

                    val profile = gson.fromJson<ProfileDto>(userJson["profile"].asJsonObject, ProfileDto::class.java)
                    val userData = userJson.asJsonObject["user"].asJsonObject

                    // The User is built as in login, but from the nested user object. It is saved,
                    // then reduced to its userId by UserIdMapper, so both branches emit a Long.
                    return@flatMap Single.just(profile).compose(
                        com.nordavan.camera.data.response.UserMapper(
                            mapper,
                            userData["userid"].asLong,
                            userData["username"].asString
                        )
                    ).doOnSuccess { user -> userStore.userPreference.set(user) }.map(UserIdMapper)
                }else{
                    // 0 marks an account without a linked user. The subscriber treats any id not
                    // above zero this way.
                    return@flatMap Single.just(0L)
                }
            })
             .subscribeOn(schedulers.secondaryStream)
             .observeOn(schedulers.primaryStream)
             .subscribe( {resultId ->

                if(resultId > 0) {
                    // Push registration runs after the chain has saved the User, since
                    // registerPushToken reads it back from userStore.
                    registerPushToken()
                    view?.showLoginSuccess()
                }else{
                    view?.hideProgress()
                    // Example: success false emits 0L, so progress is hidden and the view gets the
                    // social id, name, email and token to start registration.
                    view?.showRegistration(userId, name, email, token)
                }

            }, { error ->
                error.printStackTrace()
                view?.hideProgress()
                view?.showError(error);
            }
            )

    }

    /**
     * Error sink for push registration: failures are only printed.
     */
    private object StackTraceConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) = t.printStackTrace()
    }

    /**
     * A named companion object, so it can be passed straight to map to turn a User into its
     * userId.
     */
    private companion object UserIdMapper : Function<User, Long> {
        override fun apply(user: User): Long {
            return user.userId
        }
    }
}
