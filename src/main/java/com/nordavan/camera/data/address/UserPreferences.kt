package com.nordavan.camera.data.address

import com.google.gson.Gson
import com.nordavan.camera.data.PersistentCookieJar

class UserPreferences(
    rxSharedPreferences: d.c.a.a.f_2,
    gson: Gson,
    private val cookieJar: PersistentCookieJar
) {

    /**
     * The user is kept as JSON text through GsonConverter under the key "user".
     */
    private val userPref = rxSharedPreferences.a("user", User.EMPTY, GsonConverter(gson, User::class.java))
    /**
     * The default photo is a URI to a bundled drawable resource.
     */
    private val profilePhotoPref = rxSharedPreferences.a("profile_photo", "android.resource://com.nordavan.camera/drawable/img_avatar_default")
    private val tokenSentPref = rxSharedPreferences.a("token_sent", false)
    private val tokenPref = rxSharedPreferences.a("token")

    fun getUser(): d.c.a.a.d_2<User> = userPref

    fun getProfilePhoto(): d.c.a.a.d_2<String> = profilePhotoPref

    fun getTokenSent(): d.c.a.a.d_2<Boolean> = tokenSentPref

    fun getToken(): d.c.a.a.d_2<String> = tokenPref

    fun hasCookies(): Boolean = cookieJar.hasValidCookies()

    /**
     * tokenPref and the cookie jar are left untouched.
     */
    fun clear() {
        userPref.b()
        profilePhotoPref.b()
        tokenSentPref.b()
    }
}
