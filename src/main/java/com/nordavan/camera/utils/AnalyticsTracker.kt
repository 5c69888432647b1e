/*
 * Sends named analytics events to both Firebase Analytics and AppsFlyer from one shared object.
 * trackEvent passes each event to logFirebaseEvent and then to trackAppsFlyerEvent. trackFilming
 * and trackUploadStatus choose names from the private fields and route through trackEvent. Upload
 * statuses can log two events: a general one and, for recognised content types, a type-specific
 * one.
 */
package com.nordavan.camera.utils

import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.LinkedHashMap

object AnalyticsTracker {

    enum class UploadStatus {
        Initiated,
        Completed,
        Error
    }

    /**
     * Nothing here reassigns these names; only login and registration have public getters.
     */
    private var loginEvent = "login"
    private var registrationEvent = "registration"
    private var filmingEvent = "filming"
    private var uploadInitiatedEvent = "upload_initiated"
    private var uploadVmExclusiveInitiatedEvent = "upload_vm_exclusive_initiated"
    private var uploadVmNonExclusiveInitiatedEvent = "upload_vm_non_exclusive_initiated"
    private var uploadPlayerOnlyInitiatedEvent = "upload_player_only_initiated"
    private var uploadNotForSaleInitiatedEvent = "upload_not_for_sale_initiated"
    private var uploadVmExclusiveCompletedEvent = "upload_vm_exclusive_completed"
    private var uploadVmNonExclusiveCompletedEvent = "upload_vm_non_exclusive_completed"
    private var uploadPlayerOnlyCompletedEvent = "upload_player_only_completed"
    private var uploadNotForSaleCompletedEvent = "upload_not_for_sale_completed"
    private var uploadCompletedEvent = "upload_completed"
    private var uploadErrorEvent = "upload_error"

    fun getLoginEvent(): String {
        return loginEvent
    }

    fun getRegistrationEvent(): String {
        return registrationEvent
    }

    /**
     * Both arguments are forced non-null, so null throws NullPointerException; every event carries
     * its own name as label and value 1.
     */
    fun logFirebaseEvent(cx: Context?, event: String?) {
        val bundle = Bundle()
        bundle.putString("label", event)
        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1)
        val fa = FirebaseAnalytics.getInstance(cx!!)
        fa.logEvent(event!!, bundle)
    }

    @JvmOverloads
    fun trackFilming(cx: Context?, classification: String? = null) {
        trackEvent(cx, filmingEvent)
    }

    fun trackEvent(cx: Context?, event: String?) {
        logFirebaseEvent(cx, event)
        trackAppsFlyerEvent(cx, event)
    }

    /**
     * contentType must be non-null for Initiated and Completed, and Error never reads it. Only 0,
     * 5, 6 and 7 add a second event. For example, Completed with 6 logs upload_completed and then
     * upload_player_only_completed, while 3 logs only upload_completed.
     */
    fun trackUploadStatus(cx: Context?, uploadStatus: UploadStatus, contentType: Int?) {
        when (uploadStatus) {
            AnalyticsTracker.UploadStatus.Initiated -> {
                trackEvent(cx, uploadInitiatedEvent)
                when (contentType!!) {
                    6 -> trackEvent(cx, uploadPlayerOnlyInitiatedEvent)
                    7 -> trackEvent(cx, uploadVmNonExclusiveInitiatedEvent)
                    5 -> trackEvent(cx, uploadVmExclusiveInitiatedEvent)
                    0 -> trackEvent(cx, uploadNotForSaleInitiatedEvent)
                }
            }
            AnalyticsTracker.UploadStatus.Completed -> {
                trackEvent(cx, uploadCompletedEvent)
                when (contentType!!) {
                    6 -> trackEvent(cx, uploadPlayerOnlyCompletedEvent)
                    7 -> trackEvent(cx, uploadVmNonExclusiveCompletedEvent)
                    5 -> trackEvent(cx, uploadVmExclusiveCompletedEvent)
                    0 -> trackEvent(cx, uploadNotForSaleCompletedEvent)
                }
            }
            AnalyticsTracker.UploadStatus.Error -> {
                trackEvent(cx, uploadErrorEvent)

            }
        }
    }

    fun trackAppsFlyerEvent(cx: Context?, event: String?) {
        // Every AppsFlyer event carries af_content set to 1.
        val m = LinkedHashMap<String, Any>()
        m["af_content"] = 1
        AppsFlyerLib.getInstance().trackEvent(cx, event, m)
    }
}
