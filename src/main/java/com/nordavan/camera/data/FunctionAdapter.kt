package com.nordavan.camera.data

import f.a.f0.h_2

/**
 * Lets a Kotlin lambda be passed where h_2 is required.
 */
internal class FunctionAdapter<T, R>(private val function: (T) -> R) : h_2<T, R> {
    override fun apply(o: T) = this.function(o)
}
