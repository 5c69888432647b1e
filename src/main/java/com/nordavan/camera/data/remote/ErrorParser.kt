package com.nordavan.camera.data.remote

import com.google.gson.JsonParser
import io.reactivex.functions.Function

/**
 * Example: a body of {"email":["Already taken"]} becomes Exception("Already taken").
 */
class ErrorParser(private val parser: JsonParser) : Function<String, Throwable> {
  // Uses the first message of the first error field, falling back to the raw body
  override fun apply(body: String): Throwable {
    // Non-JSON, non-object or non-string messages throw here and fall back to the raw body.
    return try {
      val json = parser.parse(body)
      val jsonObject = json.asJsonObject
      var exception: Throwable = Exception(body)
      if (jsonObject.entrySet().isNotEmpty()) {
        // Gson keeps object keys in parse order, so this is the first field in the body.
        val element = jsonObject.entrySet().first().value
        if (element.isJsonArray &&
          element.asJsonArray.size() > 0) {
          exception = Exception(element.asJsonArray.first().asString)
        }
      }
      exception
    } catch (e: Exception) {
      Exception(body)
    }
  }
}
