/*
 * Ignores the list it receives and returns the single given at construction, so a finished list
 * stage hands over to that prepared work.
 */
package com.nordavan.camera.data

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ConstantSingleMapper(private val single: Single<Pair<Long, String>>) :
    Function<List<Pair<Int, String>>, SingleSource<out Pair<Long, String>>> {
    override fun apply(it: List<Pair<Int, String>>): SingleSource<out Pair<Long, String>> {
        return single
    }
}
