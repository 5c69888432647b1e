/*
 * Reads the "return" object of a JSON response and emits its "message" string when its "success"
 * is true.
 */
package com.nordavan.camera.data.response

import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function

class MessageTransformer : SingleTransformer<JsonObject, String> {

    override fun apply(source: Single<JsonObject>): SingleSource<String> {
        return source.flatMap(MessageFunction)
    }

    private object MessageFunction : Function<JsonObject, Single<String>> {
        override fun apply(it: JsonObject): Single<String> {
            val ret = it.get("return").asJsonObject
            // When "success" is false the stream ends in an error carrying the server's message.
            if (!ret.get("success").asBoolean) {
                // An exception thrown inside the flatMap function reaches subscribers as the
                // Single's error, just like returning Single.error; a missing member fails the
                // same way.
                throw Exception(ret.get("message").asString)
            }

            return Single.just(ret.get("message").asString)
        }
    }
}
