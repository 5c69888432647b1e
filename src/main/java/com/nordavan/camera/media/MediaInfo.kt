/*
 * Holds one uploaded video's id, status and display text, with equality and hashing defined over
 * all six properties.
 */
package com.nordavan.camera.media

data class MediaInfo(
        val fid: Long,
        val status: String,
        val earnings: String = "$0.00",
        val title: String = "",
        val description: String = "",
        var videoUri: String = ""
        ) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaInfo) return false
        
        return fid == other.fid &&
               status == other.status &&
               earnings == other.earnings &&
               title == other.title &&
               description == other.description &&
               videoUri == other.videoUri
    }

    /**
     * Combines each property's hash with the multiplier 31, in the same order equals compares
     * them. Because videoUri is a var, changing it alters the hash of an object already used as a
     * hash set entry or map key.
     */
    override fun hashCode(): Int {
        var result = fid.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + earnings.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + videoUri.hashCode()
        return result
    }
}
