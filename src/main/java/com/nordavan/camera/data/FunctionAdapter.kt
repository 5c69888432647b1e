package com.nordavan.camera.data

import io.reactivex.functions.Function

/**
 * Lets a Kotlin lambda be passed where Function is required.
 */
internal class FunctionAdapter<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(o: T) = this.function(o)
}
