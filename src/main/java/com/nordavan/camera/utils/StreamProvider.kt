/*
 * Exposes two RxJava schedulers, primaryStream and secondaryStream, for implementers to provide.
 */
package com.nordavan.camera.utils

import io.reactivex.Scheduler

interface StreamProvider {
    val primaryStream: Scheduler
    val secondaryStream: Scheduler
}
