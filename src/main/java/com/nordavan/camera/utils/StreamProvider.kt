package com.nordavan.camera.utils

import f.a.v

/**
 * The interface fixes no relation between the two streams.
 */
interface StreamProvider {
    fun getPrimaryStream(): v
    fun getSecondaryStream(): v
}
