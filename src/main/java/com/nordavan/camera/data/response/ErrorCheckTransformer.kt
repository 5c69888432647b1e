/*
 * Turns a JSON response into a Unit success or an error: any "error" member fails the Single with
 * an Exception carrying its message.
 */
package com.nordavan.camera.data.response

import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function

class ErrorCheckTransformer : SingleTransformer<JsonObject, Unit> {

    override fun apply(upstream: Single<JsonObject>): SingleSource<Unit> {
        return upstream.flatMap(ErrorCheckFunction)
    }

    private object ErrorCheckFunction : Function<JsonObject, Single<Unit>> {
        override fun apply(result: JsonObject): Single<Unit> {
            if (result.has("error")) {
                val error = result.get("error")
                // A string error is used as is; an object error yields the value of its first
                // entry, so {"title":"required"} gives "required"; any other form uses its JSON
                // text.
                val message = if (error.isJsonPrimitive) {
                    error.asString
                } else if (error.isJsonObject) {
                    val errors = error.asJsonObject.entrySet()
                    val firstErrorKey = errors.elementAt(0).key

                    val firstErrorMessage = error.asJsonObject.get(firstErrorKey)
                    firstErrorMessage.asString
                } else {
                    error.toString()
                }

                return Single.error(Exception(message))
            }

            return Single.just(Unit)
        }
    }
}
