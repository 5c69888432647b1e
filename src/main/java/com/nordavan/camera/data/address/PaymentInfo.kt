/*
 * Pairs a payment email with a method name; EMPTY sets both to empty strings.
 */
package com.nordavan.camera.data.address

import com.google.gson.annotations.SerializedName

data class PaymentInfo(
    @SerializedName("email") val email: String,
    @SerializedName("method") val method: String
) {
    companion object {
        val EMPTY = PaymentInfo("", "")
    }
}
