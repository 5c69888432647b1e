/*
 * Holds one nullable string for each video rendition key.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The keys 480p, 480p-webm and 720p are not valid Kotlin identifiers, so they bind to p480, pWebm
 * and p720.
 */
data class Videos(
    @SerializedName("orig") val orig: String?,
    @SerializedName("default") val default: String?,
    @SerializedName("480p") val p480: String?,
    @SerializedName("480p-webm") val pWebm: String?,
    @SerializedName("720p") val p720: String?
)
