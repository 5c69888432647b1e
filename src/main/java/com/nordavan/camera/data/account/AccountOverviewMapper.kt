/*
 * Turns the account summary into display strings: money as two-decimal dollar amounts, counts as
 * plain integers, and approval as a whole-number percentage rounded up. Each value is computed
 * independently in one pass, with no shared state.
 */
package com.nordavan.camera.data.account

import com.nordavan.camera.ui.profile.userinfo.AccountOverviewUiModel
import java.util.Locale
import kotlin.math.ceil

class AccountOverviewMapper {

    fun toPresentationModel(accountOverviewDto: AccountOverviewDto): AccountOverviewUiModel {
        // An empty balance or exactly "0.00" shows as "$0"; any other text is parsed and
        // formatted, so "12.5" becomes "$12.50".
        val currentBalance = if (accountOverviewDto.currentBalance.isEmpty() || accountOverviewDto.currentBalance == "0.00") {
            "$0"
        } else {
            formatCurrency(accountOverviewDto.currentBalance.toDouble())
        }

        val approvalProgress = if (accountOverviewDto.uploaded == 0) {
            "0"
        } else {
            // Multiplying before dividing by a Double keeps the fraction, and ceil rounds up: 1
            // approved of 3 uploaded gives 33.33, shown as "34". The zero-upload branch above
            // prevents a division by zero.
            ceil((accountOverviewDto.approved * 100 / accountOverviewDto.uploaded.toDouble()))
                .toInt()
                .toString()
        }
        val youtubeEarnings = formatCurrency(accountOverviewDto.youtube)
        val partnerEarnings = formatCurrency(accountOverviewDto.partners)
        val rumbleEarnings = formatCurrency(accountOverviewDto.rumble)
        val estimatedEarnings = formatCurrency(accountOverviewDto.total)
        val uploadedCount = accountOverviewDto.uploaded.toString()
        val approvedCount = accountOverviewDto.approved.toString()
        val cpm = String.format(Locale.US, "%.2f", accountOverviewDto.cpm)
        return AccountOverviewUiModel(
            currentBalance = currentBalance,
            youtubeEarnings = youtubeEarnings,
            partnerEarnings = partnerEarnings,
            rumbleEarnings = rumbleEarnings,
            totalEarnings = estimatedEarnings,
            uploadedVideos = uploadedCount,
            approvedVideos = approvedCount,
            approvalPercentage = approvalProgress,
            cpm = cpm)
    }

    /**
     * Locale.US keeps a dot as the decimal separator on any device, so 3.456 becomes "$3.46".
     */
    private fun formatCurrency(number: Double): String {
        return String.format(Locale.US, "$%.2f", number)
    }

}
