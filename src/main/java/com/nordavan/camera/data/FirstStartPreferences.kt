/*
 * Stores one-time onboarding flags and a chosen licence id in a private SharedPreferences file.
 * Each one is a read/write property that goes straight to that file, with no copy cached in the
 * object.
 */
package com.nordavan.camera.data

import android.content.Context
import com.nordavan.camera.RumbleApp

class FirstStartPreferences(app: RumbleApp) {
    /**
     * Every property uses this one file, so separate instances of this class see the same values.
     */
    private val prefs = app.getSharedPreferences("pref_first_start", Context.MODE_PRIVATE)

    /**
     * Each flag reads false until it is first set. Setters use apply(), so the next read sees the
     * new value at once while the disk write happens later.
     */
    var isCameraTooltipsPresented: Boolean
        get() = prefs.getBoolean(KEY_IS_CAMERA_TOOLTIPS_PRESENTED, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_CAMERA_TOOLTIPS_PRESENTED, value).apply()

    var isVideoTooltipsPresented: Boolean
        get() = prefs.getBoolean(KEY_IS_VIDEO_TOOLTIPS_PRESENTED, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_VIDEO_TOOLTIPS_PRESENTED, value).apply()

    var isVideoUploadPresented: Boolean
        get() = prefs.getBoolean(KEY_IS_VIDEO_UPLOAD_PRESENTED, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_VIDEO_UPLOAD_PRESENTED, value).apply()

    /**
     * Reads 0 when no licence has been stored yet.
     */
    var selectedLicence: Long
        get() = prefs.getLong(KEY_SELECTED_LICENCE, 0L)
        set(value) = prefs.edit().putLong(KEY_SELECTED_LICENCE, value).apply()

    var isCashoutPresented: Boolean
        get() = prefs.getBoolean(KEY_IS_CASHOUT_PRESENTED, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_CASHOUT_PRESENTED, value).apply()

    var isVideoUploadFinished: Boolean
        get() = prefs.getBoolean(KEY_IS_VIDEO_UPLOAD_FINISHED, false)
        set(value) = prefs.edit().putBoolean(KEY_IS_VIDEO_UPLOAD_FINISHED, value).apply()

    companion object {
        // These keys name the stored entries; changing one leaves earlier saved values unreadable
        // under the new name.
        private const val KEY_IS_CAMERA_TOOLTIPS_PRESENTED = "key_is_camera_tooltips_presented"
        private const val KEY_IS_VIDEO_TOOLTIPS_PRESENTED = "key_is_video_tooltips_presented"
        private const val KEY_IS_VIDEO_UPLOAD_PRESENTED = "key_is_video_upload_presented"
        private const val KEY_SELECTED_LICENCE = "key_selected_licence"
        private const val KEY_IS_CASHOUT_PRESENTED = "key_is_cashout_presented"
        private const val KEY_IS_VIDEO_UPLOAD_FINISHED = "key_is_video_upload_finished"
    }
}
