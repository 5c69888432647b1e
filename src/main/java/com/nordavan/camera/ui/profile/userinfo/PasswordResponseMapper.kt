/*
 * Turns a password-change JSON reply into a Completable for flatMapCompletable: a reply with a
 * "return" key completes, and any other reply fails with an Exception carrying the text of
 * error.msg.
 */
package com.nordavan.camera.ui.profile.userinfo

import com.google.gson.JsonObject
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal object PasswordResponseMapper : Function<JsonObject, CompletableSource> {
    override fun apply(response: JsonObject): CompletableSource {
        return when {
            response.has("return") -> Completable.complete()
            else -> {
                // Expects error to be an object with a string msg; if either is absent, the
                // chained calls throw, and that also reaches the subscriber as a failure.
                val error = response.get("error")
                    .asJsonObject
                    .get("msg")
                    .asString

                Completable.error(Exception(error))
            }
        }
    }
}
