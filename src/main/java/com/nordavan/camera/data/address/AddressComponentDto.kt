/*
 * Mirrors one address component with long and short names and type tags, all nullable.
 */
package com.nordavan.camera.data.address

import com.google.gson.annotations.SerializedName

data class AddressComponentDto(
    @SerializedName("long_name") var longName: String?,
    @SerializedName("short_name") var shortName: String?,
    @SerializedName("types") var types: List<String>?
)
