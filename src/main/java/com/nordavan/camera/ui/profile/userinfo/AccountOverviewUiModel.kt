/*
 * Carries nine account figures, from current balance and per-source earnings to video counts and
 * cpm, each held as a String.
 */
package com.nordavan.camera.ui.profile.userinfo

data class AccountOverviewUiModel(
    val currentBalance: String,
    val youtubeEarnings: String,
    val partnerEarnings: String,
    val rumbleEarnings: String,
    val totalEarnings: String,
    val uploadedVideos: String,
    val approvedVideos: String,
    val approvalPercentage: String,
    val cpm: String
)
