/*
 * Holds a postal address that Gson maps from snake_case keys, with an empty constant, a one-line
 * formatter and a completeness check.
 */
package com.nordavan.camera.data.address

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("address") val address: String,
    @SerializedName("address_line_2") val addressLine2: String,
    @SerializedName("city") val city: String,
    @SerializedName("state_province") val stateProv: String,
    @SerializedName("postal_code") val postalCode: String,
    @SerializedName("country") val country: String,
    val countryId: String?
) {
    companion object {
        /**
         * EMPTY passes an empty string as countryId, not null, and it is never complete because
         * every required field is empty.
         */
        val EMPTY = Address("", "", "", "", "", "", "")
    }

    fun toSingleLine(): String {
        return when {
            // An empty first line gives an empty result even when city or country are set.
            address.isEmpty() -> {
                ""
            }
            // The empty second line is left out so no double comma appears, and postal code comes
            // before city; other empty parts are kept.
            addressLine2.isEmpty() -> {
                "$address, $postalCode, $city, $stateProv, $country"
            }
            else -> {
                "$address, $addressLine2, $postalCode, $city, $stateProv, $country"
            }
        }
    }

    // The country may be given either by name or by id.
    fun isComplete(): Boolean {
        // addressLine2 is the only text field that is not required.
        return address.isNotEmpty() && city.isNotEmpty() && postalCode.isNotEmpty() && stateProv.isNotEmpty() &&
                (country.isNotEmpty() || !countryId.isNullOrEmpty())
    }
}
