/*
 * Keeps HTTP cookies for an OkHttp client in memory and in a private preferences file, stored as a
 * set of Gson JSON strings. The list is loaded once at construction, dropping expired entries.
 * Responses from matching hosts update both the list and the file, and requests receive only
 * matching, unexpired cookies.
 */
package com.nordavan.camera.data

import android.content.Context
import com.google.gson.Gson
import com.nordavan.camera.RumbleApp
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(app: RumbleApp, private val gson: Gson) : CookieJar {
    private val prefs = app.getSharedPreferences("cookies", Context.MODE_PRIVATE)

    private val cookies = loadCookies()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Cookies from any host whose name lacks this substring are ignored entirely.
        if (url.host.contains("videohost.example"))
            saveCookies(cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Expiry is checked against the current time, so a cookie stored as valid stops being sent
        // once it expires, without any write.
        return cookies.filter { it.matches(url) && it.expiresAt > System.currentTimeMillis() }
    }

    @Synchronized
    fun clearCookies() {
        // Clears the whole preferences file, not only the cookie key, as well as the in-memory
        // list.
        prefs.edit().clear().apply()
        cookies.clear()
    }

    private fun loadCookies(): MutableList<Cookie> {
        // An IllegalStateException while reading the stored set wipes the file, and the jar starts
        // with an empty list instead of failing construction.
        return try {
            val cookiesJson = prefs.getStringSet(KEY_COOKIES, mutableSetOf<String>())!!
            cookiesJson.map {
                gson.fromJson(it, Cookie::class.java)
            }.filter { it.expiresAt > System.currentTimeMillis() }
                    .toMutableList()
        } catch (e: IllegalStateException) {
            prefs.edit().clear().apply()
            mutableListOf()
        }
    }

    @Synchronized
    private fun saveCookies(cookies: List<Cookie>) {
        try {
            val cookiesJson =
                cookies.filter { it.expiresAt > System.currentTimeMillis() }.map {
                    gson.toJson(it)
                }.toSet()

            // If every cookie in a response is expired, or there are none, storage and memory stay
            // unchanged; otherwise its cookies replace the stored ones of the same name, domain and
            // path, and the others stay.
            if (cookiesJson.isNotEmpty()) {
                this.cookies.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
                this.cookies.addAll(cookies)
                prefs.edit().putStringSet(KEY_COOKIES, this.cookies.map { gson.toJson(it) }.toSet()).apply()
            }
        } catch (e: IllegalStateException) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * True while at least one in-memory cookie has not yet expired.
     */
    @Synchronized
    fun hasValidCookies(): Boolean = cookies.any { it.expiresAt > System.currentTimeMillis() }

    companion object {
        private const val KEY_COOKIES = "cookies"
    }
}
