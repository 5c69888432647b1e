/*
 * Persists the chosen server name in its own private preferences file; reads return "web1" until
 * another name has been saved.
 */
package com.nordavan.camera.data

import android.content.Context
import com.nordavan.camera.RumbleApp

class ServerPreferences(app: RumbleApp) {
    private val prefs = app.getSharedPreferences("pref_server", Context.MODE_PRIVATE)

    var server: String
        get() = prefs.getString(KEY_SERVER, "web1").toString()
        set(value) = prefs.edit().putString(KEY_SERVER, value).apply()

    companion object {
        private const val KEY_SERVER = "key_server"
    }
}
