package com.nordavan.camera.data.response

import com.nordavan.camera.data.remote.ErrorParser
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import okhttp3.ResponseBody

/**
 * A [SingleTransformer] that reads the [ResponseBody] and emits it as is when it reports success,
 * otherwise fails with what the [ErrorParser] extracts from it.
 */
class ErrorBodyTransformer(private val errorParser: ErrorParser) : SingleTransformer<ResponseBody, String> {

    override fun apply(source: Single<ResponseBody>): SingleSource<String> {

        return source.flatMap {
            // string() consumes the body, so the text is read once and reused on both paths.
            val responseBodyString = it.string()

            val parser = JsonParser()

            val jsonObject: JsonObject =
                parser.parse(responseBodyString)
                    .asJsonObject

            // A missing or false "success" goes to the parser, whose error ends the stream.
            if (jsonObject.has("success")) {
                val success = jsonObject.get("success").asBoolean
                if (success) {
                    return@flatMap Single.just(responseBodyString)
                }
            }

            Single.error(errorParser.apply(responseBodyString))
        }
    }
}
