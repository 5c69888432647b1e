/*
 * Holds nullable who, when and where strings; the JSON key when binds to whenX.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

data class AdditionalInfo(
    @SerializedName("who") val who: String?,
    @SerializedName("when") val whenX: String?,
    @SerializedName("where") val where: String?
)
