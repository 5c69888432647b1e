/*
 * Copies each upload's progress onto the shared builder as a determinate bar out of 100 and
 * reposts under NOTIFICATION_ID, so a progress of 40 fills 40% of the bar.
 */
package com.nordavan.camera.data

import android.app.NotificationManager
import androidx.core.app.NotificationCompat
import com.nordavan.camera.data.UploadVideoService.Companion.NOTIFICATION_ID
import com.nordavan.camera.data.di.FileUpload
import io.reactivex.functions.Consumer

internal class ProgressUpdater(
    private val builder: NotificationCompat.Builder,
    private val manager: NotificationManager
) : Consumer<FileUpload> {
    override fun accept(upload: FileUpload) {
        builder.setProgress(100, upload.progress, false)
        manager.notify(NOTIFICATION_ID, builder.build())
    }
}
