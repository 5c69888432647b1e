/*
 * Groups the reactive preferences for the stored user, profile photo uri, push token and
 * token-sent flag, and adds a cookie check. The user is saved as JSON through GsonConverter and
 * defaults to User.EMPTY.
 */
package com.nordavan.camera.data.address

import com.google.gson.Gson
import com.nordavan.camera.data.PersistentCookieJar

class UserPreferences(
    rxSharedPreferences: com.f2prateek.rx.preferences2.RxSharedPreferences,
    gson: Gson,
    private val cookieJar: PersistentCookieJar
) {

    private val userPref = rxSharedPreferences.getObject("user", User.EMPTY, GsonConverter(gson, User::class.java))
    /**
     * The default points at a drawable bundled in the app package, so a missing photo still
     * resolves.
     */
    private val profilePhotoPref = rxSharedPreferences.getString("profile_photo", "android.resource://com.nordavan.camera/drawable/img_avatar_default")
    private val tokenSentPref = rxSharedPreferences.getBoolean("token_sent", false)
    /**
     * Unlike the other keys, no default is given here.
     */
    private val tokenPref = rxSharedPreferences.getString("token")

    val user: com.f2prateek.rx.preferences2.Preference<User> get() = userPref

    /**
     * This returns the same Preference object as user.
     */
    val userPreference: com.f2prateek.rx.preferences2.Preference<User> get() = userPref

    val profilePhoto: com.f2prateek.rx.preferences2.Preference<String> get() = profilePhotoPref

    val tokenSent: com.f2prateek.rx.preferences2.Preference<Boolean> get() = tokenSentPref

    val token: com.f2prateek.rx.preferences2.Preference<String> get() = tokenPref

    /**
     * hasCookies, the property below, just calls this method, so both give the same answer.
     */
    fun hasCookies(): Boolean = cookieJar.hasValidCookies()

    val hasCookies: Boolean get() = hasCookies()

    /**
     * Only the user, photo and token-sent keys are removed, so they read back as their defaults.
     * The token and the cookie jar stay as they are.
     */
    fun clear() {
        userPref.delete()
        profilePhotoPref.delete()
        tokenSentPref.delete()
    }
}
