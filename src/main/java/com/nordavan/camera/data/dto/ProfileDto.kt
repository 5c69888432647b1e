/*
 * Carries a user profile read from JSON with contact, address, payment and validation data; every
 * field is a nullable string except valid, payInfoConfirmed and addid.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Several property names differ from their JSON keys: stateprov binds to statProv, countryID to
 * countryId and validated to valid. valid is the only non-null field, typed Int rather than
 * Boolean.
 */
data class ProfileDto(
    @SerializedName("name") val name: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("phone") val phone: String?,
    @SerializedName("apiKey") val apiKey: String?,
    @SerializedName("birthday") val birthday: String?,
    @SerializedName("address1") val address1: String?,
    @SerializedName("address2") val address2: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("stateprov") val statProv: String?,
    @SerializedName("postalcode") val postalCode: String?,
    @SerializedName("countryID") val countryId: String?,
    @SerializedName("validated") val valid: Int,
    @SerializedName("payinfo") val payInfo: String?,
    @SerializedName("paymethod") val payMethod: String?,
    @SerializedName("payInfoConfirmed") val payInfoConfirmed: Boolean?,
    @SerializedName("addid") val addid: Long?
)
