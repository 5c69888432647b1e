/*
 * Holds the metadata of one video to upload and can be passed between Android components as a
 * Parcelable through the generated creator.
 */
package com.nordavan.camera.data

import paperparcel.PaperParcel
import paperparcel.PaperParcelable

@PaperParcel
data class MediaFile(
        val videoUri: String,
        val title: String = "",
        val description: String = "",
        val licenceId: Int = -1,
        val isExclusive: Boolean = false,
        val isTerms: Boolean = false,
        val tags: String = "",
        val recordedBy: String = "",
        val recordedLocation: String = "",
        val recordedWhen: String = "",
        val shareUrl: String = "",
        val thumb: String = "",
        val isExistingLicenceId: Boolean = false,
        val isExistingMediaFile: Boolean = false,
        val duration: Int = 0,
        val recordedAt: String = "",
        val status: Int = 0
) : PaperParcelable {
    /**
     * Computed once from the constructor values. For example, isTerms and isExclusive both true
     * with licenceId 3 give true, while the default licenceId of -1 gives false.
     */
    @Transient
    val isValid: Boolean = isTerms && isExclusive && licenceId != -1

    @Transient
    val hasTitleAndDescription: Boolean = title.isNotEmpty() && description.isNotEmpty()

    companion object {
        @JvmField
        val CREATOR = PaperParcelMediaFile.CREATOR
    }
}
