/*
 * Feeds canned server bodies through two stream transformers. A success passes through unchanged,
 * while a failure ends the Single with a message taken from the body.
 */
package com.nordavan.camera.data.response

import com.google.gson.JsonParser
import com.nordavan.camera.data.remote.ErrorParser
import io.reactivex.Single
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test

/** Server answers that report a failure end the stream with the server's own message. */
class ResponseTransformersTest {
    @Test
    fun addressAndCashOutFailuresCarryTheServersMessage() {
        val address = ErrorBodyTransformer(ErrorParser(JsonParser()))
        fun saved(body: String) = Single.just(body.toResponseBody(null)).compose(address)
        assertEquals("""{"success":true}""", saved("""{"success":true}""").blockingGet())
        // A body mapping fields to lists of messages is a failure; the expected error is the
        // message under the first field alone, with the other field's message not appended.
        saved("""{"phone":["Phone is required"],"city":["City is required"]}""").test()
            .assertError { it.message == "Phone is required" }

        fun cashOut(answer: String) = Single.just(JsonParser.parseString(answer).asJsonObject).compose(MessageTransformer())
        cashOut("""{"return":{"success":true,"message":"Cash-out requested"}}""").test().assertValue("Cash-out requested")
        cashOut("""{"return":{"success":false,"message":"Balance too low"}}""").test()
            .assertError { it.message == "Balance too low" }
    }
}
