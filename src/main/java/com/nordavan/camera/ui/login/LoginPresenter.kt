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
import com.nordavan.camera.data.response.ProfileUserMapper
import com.nordavan.camera.utils.StreamProvider
import d.d.a.d.j.g_2
import f.a.f0.f_2
import f.a.f0.h_2
import f.a.w

class LoginPresenter(private val api: ApiService,
                     private val schedulers: StreamProvider,
                     private val mapper: UserMapper,
                     private val userStore: UserPreferences,
                     private val gson: Gson,
                     private val cookieJar: PersistentCookieJar) : BasePresenter<LoginView>() {

    fun registerPushToken(){
        val user: User = userStore.userPreference.get()
        FirebaseMessaging.getInstance().token.a(
            g_2<String> { token ->
                api.postToDynamicUrl(
                    "https://video.example/api/User/RegisterPushNotification",
                    mapOf("destination" to token,
                          "user_id" to user.userId.toString(),
                          "type" to "fcm",
                          "app_id" to "1")
                )
                    .a(f.a.c0.c.a.a())
                    .b(f.a.k0.b.b())
                    .a(
                        f_2<JsonObject> { response ->
                            val json = response["return"].asJsonObject
                            if(json.has("code")){
                                if(json["code"].asInt == 1){
                                    userStore.tokenSent.set(true)
                                }else{
                                    m.a.a.b("Could Not send token() %s", response.toString())
                                }
                            }else{
                                m.a.a.b("Could Not send token() %s", response.toString())
                            }
                        },
                        StackTraceConsumer
                    )
            }
        )
    }

    override fun attachView(view: LoginView) {
        super.attachView(view)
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
        if(username.isNotEmpty() && password.isNotEmpty()) {
            view?.showProgress()
            cookieJar.clearCookies()
            api.getLoginPage(username)
                .a({ response ->
                    val text = response.string()
                    if(text.startsWith("[") && text.endsWith("]")){
                        api.login(username, PasswordStretcher().computeStretchedHash(text, password))
                    }else{
                        w.a<JsonObject>(Exception("Error getting hashes"))
                    }
                })
                .b { response ->
                    if(response.has("userid")){
                        val photo = response["profilePic"]
                        if(photo != null && URLUtil.isValidUrl(photo.asString)){
                            if(!photo.asString.startsWith("http://board.forum.example")){
                                userStore.profilePhoto.set(photo.asString)
                            }
                        }
                    }
                }
                .a({ response ->

                    if(response.has("userid")){
                        val profile = gson.fromJson<ProfileDto>(response["profile"].asJsonObject, ProfileDto::class.java)
                        return@a w.a(profile).a( ProfileUserMapper(mapper, response["userid"].asLong, response["username"].asString) )
                    }else{
                        w.a<User>(Exception("Wrong username or password!"))
                    }

                })
                .b { user -> userStore.userPreference.set(user) }
                .b(schedulers.getSecondaryStream())
                .a(schedulers.getPrimaryStream())
                .a({view?.showLoginSuccess()}, {
                    message ->
                    message.printStackTrace()
                    view?.hideProgress()
                    view?.showError(message);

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
         api.loginWithFacebook(userId.toString(), token)
            .a({ response ->

                val responseJson = response["return"]
                val userJson = responseJson.asJsonObject
                if(userJson != null && userJson.asJsonObject["success"].asJsonPrimitive.o()) {

                    val profile = gson.fromJson<ProfileDto>(userJson["profile"].asJsonObject, ProfileDto::class.java)
                    val userData = userJson.asJsonObject["user"].asJsonObject

                    return@a w.a(profile).a(
                        ProfileUserMapper(
                            mapper,
                            userData["userid"].asLong,
                            userData["username"].asString
                        )
                    ).b { user -> userStore.userPreference.set(user) }.c(UserIdMapper)
                }else{
                    return@a w.a(0L)
                }
            })
             .b(schedulers.getSecondaryStream())
             .a(schedulers.getPrimaryStream())
             .a( {resultId ->

                if(resultId > 0) {
                    registerPushToken()
                    view?.showLoginSuccess()
                }else{
                    view?.hideProgress()
                    view?.showRegistration(userId, name, email, token)
                }

            }, { message ->
                message.printStackTrace()
                view?.hideProgress()
                view?.showError(message);
            }
            )

    }

    private object StackTraceConsumer : f_2<Throwable> {
        override fun accept(t: Throwable) = t.printStackTrace()
    }

    private companion object UserIdMapper : h_2<User, Long> {
        override fun apply(user: User): Long {
            return user.userId
        }
    }
}
