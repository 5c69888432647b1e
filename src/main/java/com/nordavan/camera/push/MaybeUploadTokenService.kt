/*
 * Background job that registers the device's messaging token with the server for a signed-in user.
 * Each run injects its dependencies and asks Firebase for the current token. It skips the request
 * when there is no token, the stored flag says the token was already sent, or the stored user
 * equals User.EMPTY. A reply whose return object holds code 1 sets that flag; any other reply is
 * logged.
 */
package com.nordavan.camera.push

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.firebase.messaging.FirebaseMessaging
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.data.remote.ApiService
import javax.inject.Inject

class MaybeUploadTokenService: JobIntentService() {

    @Inject lateinit var api: ApiService
    @Inject lateinit var userStore: UserPreferences

    private val jobId = 1000

    companion object {
        fun start(context: Context) {
            // A separate instance is created only to call enqueueWork, which schedules the job
            // under jobId 1000 with an empty intent.
            MaybeUploadTokenService().enqueue(context, Intent())
        }
    }

    override fun onHandleWork(intent: Intent) {
        (application as RumbleApp).appComponent.inject(this)

        val user = userStore.userPreference.get() as User
        val firebase = FirebaseMessaging.getInstance()

        // The success listener runs when the token task completes, which may be after onHandleWork
        // has returned.
        firebase.token.addOnSuccessListener { token: String? ->
            if (token == null || userStore.tokenSent.get() || user == User.EMPTY) return@addOnSuccessListener

            api.postToDynamicUrl("https://video-platform.example/api/User/RegisterPushNotification", mapOf(
                    "destination" to token,
                    "user_id" to user.userId.toString(),
                    "type" to "fcm",
                    "app_id" to "1"
            ))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe({ httpResponse ->
                        val returnObject = httpResponse["return"].asJsonObject
                        // A missing code or any value other than 1 leaves tokenSent false, so a
                        // later run sends the token again.
                        if (!returnObject.has("code") || returnObject["code"].asInt != 1) {
                            timber.log.Timber.e("Could Not send token() %s", httpResponse.toString())
                        } else {
                            userStore.tokenSent.set(true)
                        }
                    }, { it.printStackTrace() })
        }
    }

    fun enqueue(context: Context, intent: Intent) {
        enqueueWork(context, MaybeUploadTokenService::class.java, jobId, intent)
    }
}
