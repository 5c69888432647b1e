package com.nordavan.camera.utils

import io.reactivex.Scheduler

/**
 * The interface fixes no relation between the two streams.
 */
interface StreamProvider {
    fun getPrimaryStream(): Scheduler
    fun getSecondaryStream(): Scheduler
}
