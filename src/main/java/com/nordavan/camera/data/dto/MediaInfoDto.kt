/*
 * Describes one media item read from JSON, identified by a non-null fid and nesting Status, Videos
 * and AdditionalInfo objects.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Views, earnings and both dates arrive as strings, so callers must convert them before doing
 * arithmetic or comparisons.
 */
data class MediaInfoDto (
    @SerializedName("fid") val fid: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("tags") val tags: String?,
    @SerializedName("views") val views: String?,
    @SerializedName("approvalDate") val approvalDate: String?,
    @SerializedName("uploadDate") val uploadDate: String?,
    @SerializedName("status") val status: Status?,
    @SerializedName("videos") val videos: Videos?,
    @SerializedName("earnings") val earnings: String?,
    @SerializedName("additionalInfo") val additionalInfo: AdditionalInfo?
)
