/*
 * Describes a user profile as JSON, with defaults for every field after id, username and email.
 * EMPTY is built from those three alone and acts as the no-user value.
 */
package com.nordavan.camera.data.address

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("username") val username: String,
    @SerializedName("email") val email: String,
    @SerializedName("name") val name: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("address") val address: Address = Address.EMPTY,
    @SerializedName("payInfo") val paymentInfo: PaymentInfo = PaymentInfo.EMPTY,
    @SerializedName("birthday") val birthday: String = "",
    @SerializedName("api_key") val apiKey: String = "",
    @SerializedName("validated") val isValidated: Boolean = false,
    @SerializedName("payInfoConfirmed") val payInfoConfirmed: Boolean? = null,
    @SerializedName("addid") val addid: Long?=null
) {


    /**
     * A userId equal to EMPTY's zero counts as missing. The apiKey, payment info, validation flags
     * and addid are not checked.
     */
    fun isComplete() = userId != EMPTY.userId
            && username.isNotEmpty()
            && email.isNotEmpty()
            && name.isNotEmpty()
            && phone.isNotEmpty()
            && address.isComplete()
            && birthday.isNotEmpty()

    companion object {
        @JvmField
        val EMPTY = User(0, "", "")
    }
}
