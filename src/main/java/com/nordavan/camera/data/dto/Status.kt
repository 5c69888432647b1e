/*
 * Describes a media item's sale and licensing state and is nested inside MediaInfoDto.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

/**
 * sold and licenseExternal are non-null Booleans, while every other field, id included, is a
 * nullable string.
 */
data class Status(
    @SerializedName("id") val id: String?,
    @SerializedName("sold") val sold: Boolean,
    @SerializedName("licenseExternal") val licenseExternal: Boolean,
    @SerializedName("name") val name: String?,
    @SerializedName("licenseId") val licenseId: String?,
    @SerializedName("license") val license: String?,
    @SerializedName("licenseShort") val licenseShort: String?,
    @SerializedName("sname") val sname: String?
)
