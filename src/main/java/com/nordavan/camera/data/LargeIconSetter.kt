/*
 * Puts each received bitmap on the shared notification builder as its large icon, then reposts the
 * rebuilt notification under NOTIFICATION_ID, replacing the upload notification in place.
 */
package com.nordavan.camera.data

import android.app.NotificationManager
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.nordavan.camera.data.UploadVideoService.Companion.NOTIFICATION_ID
import io.reactivex.functions.Consumer

internal class LargeIconSetter(
    private val builder: NotificationCompat.Builder,
    private val manager: NotificationManager
) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
        builder.setLargeIcon(bitmap)
        manager.notify(NOTIFICATION_ID, builder.build())
    }
}
