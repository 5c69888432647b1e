/*
 * Receives Firebase messages and token updates. Incoming message data is only logged, one entry
 * per key. A new token is stored with its sent flag cleared, and then MaybeUploadTokenService is
 * started to upload it.
 */
package com.nordavan.camera.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.address.UserPreferences
import javax.inject.Inject

class MyFirebaseMessagingService: FirebaseMessagingService() {

    @Inject lateinit var userStore: UserPreferences

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        timber.log.Timber.d("onMessageReceived()")
        val data = remoteMessage.data
        data.entries.forEach {
            timber.log.Timber.d("key: %s value: %s", it.key, it.value)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        (application as RumbleApp).appComponent.inject(this)
        timber.log.Timber.d("onNewToken(): %s", token)
        // Clearing the flag makes the upload job treat this token as not yet sent.
        userStore.tokenSent.set(false)
        userStore.token.set(token)

        MaybeUploadTokenService.start(this)
    }
}
