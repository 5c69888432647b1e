/*
 * Extracts the "userid" number from a JSON response whose "success" equals 1, failing the Single
 * otherwise.
 */
package com.nordavan.camera.data.response

import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function

class UserIdTransformer : SingleTransformer<JsonObject, Long> {

    override fun apply(upstream: Single<JsonObject>): SingleSource<Long> {
        return upstream.flatMap(UserIdFunction)
    }

    private object UserIdFunction : Function<JsonObject, Single<Long>> {

        override fun apply(response: JsonObject): Single<Long> {
            val success = response.has("success") && response.get("success").asInt == 1

            if (success) {
                val userId = response.get("userid").asLong

                return Single.just(userId)
            } else {
                // The first member's value, whatever its key, becomes the error message, so
                // {"error":"Bad password"} fails with "Bad password"; an empty object falls back
                // to a generic message.
                val entries = response.entrySet()
                return if (entries.size > 0) {
                    val first = entries.first()
                    val errorMessage = first.value.asString

                    Single.error(Exception(errorMessage))
                } else {
                    Single.error(Exception("Something went wrong!"))
                }
            }
        }
    }
}
