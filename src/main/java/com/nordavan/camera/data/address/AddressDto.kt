/*
 * Pairs nullable address components with a nullable formatted string, read under snake_case JSON
 * keys.
 */
package com.nordavan.camera.data.address

import com.google.gson.annotations.SerializedName

data class AddressDto(
    @SerializedName("address_components") var addressComponents: List<AddressComponentDto>?,
    @SerializedName("formatted_address") var formattedAddress: String?
)
