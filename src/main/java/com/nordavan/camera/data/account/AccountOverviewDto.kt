/*
 * Holds the account summary as Gson decodes it, with each JSON key the same as its property name.
 */
package com.nordavan.camera.data.account

import com.google.gson.annotations.SerializedName

/**
 * currentBalance arrives as text while earnings arrive as numbers, so the mapper handles it
 * separately.
 */
data class AccountOverviewDto(
        @SerializedName("currentBalance") val currentBalance: String,
        @SerializedName("uploaded") val uploaded: Int,
        @SerializedName("approved") val approved: Int,
        @SerializedName("cpm") val cpm: Double,
        @SerializedName("total") val total: Double,
        @SerializedName("rumble") val rumble: Double,
        @SerializedName("youtube") val youtube: Double,
        @SerializedName("partners") val partners: Double
)
