/*
 * One field's check result: a required available flag, plus an optional message and numeric
 * status.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

data class FieldStatus(
    @SerializedName("available") val available: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("status") val status: Int?
)
