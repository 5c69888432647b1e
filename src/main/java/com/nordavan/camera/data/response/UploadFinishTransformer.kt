/*
 * Converts the upload-finish JSON into a pair of the "fid" number and "url" string when "success"
 * equals 1, and into an error otherwise.
 */
package com.nordavan.camera.data.response

import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function

class UploadFinishTransformer : SingleTransformer<JsonObject, Pair<Long, String>> {

    override fun apply(upstream: Single<JsonObject>): SingleSource<Pair<Long, String>> {
        return upstream.flatMap(UploadFinishFunction)
    }

    private object UploadFinishFunction : Function<JsonObject, Single<Pair<Long, String>>> {
        override fun apply(finishJson: JsonObject): Single<Pair<Long, String>> {
            if (finishJson.has("success") && finishJson.get("success").asInt == 1) {
                val data = finishJson.get("data").asJsonObject
                val fid = data.get("fid").asLong
                val url = data.get("url").asString

                return Single.just(Pair(fid, url))
            } else {
                // On failure the message is the first value inside the "error_msg" object; without
                // that member the whole response JSON text becomes the message.
                if (finishJson.has("error_msg")) {
                    val errorMsg = finishJson.get("error_msg")
                    val first = errorMsg.asJsonObject.entrySet().first()
                    var message = first.value.asString

                    // A message containing "err: 12" is replaced with readable text about a
                    // duplicated title or description; other messages pass through unchanged.
                    if (message.contains("err: 12")) {
                        message =
                            "Error saving video, there is a duplication of either title or description"
                    }

                    return Single.error(Exception(message))
                } else {
                    val message = finishJson.toString()
                    return Single.error(Exception(message))
                }
            }
        }
    }
}
