package com.nordavan.camera.data

import io.reactivex.functions.BiPredicate

/**
 * Adapter that converts Kotlin functions into RxJava BiPredicate instances
 */
internal class BiPredicateAdapter<T1, T2>(private val function: (T1, T2) -> Boolean) : BiPredicate<T1, T2> {
    /**
     * Returns the lambda's result unchanged, so RxJava sees exactly its answer.
     */
    override fun test(t1: T1, t2: T2): Boolean {
        return function(t1, t2)
    }
}
