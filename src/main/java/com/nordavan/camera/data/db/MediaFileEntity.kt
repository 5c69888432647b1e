/*
 * Describes one saved recording row, keyed by its video URI, with fid stored as an ordinary column
 * beside the metadata.
 */
package com.nordavan.camera.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "media_file")
data class MediaFileEntity(
    val fid: Long,
    @PrimaryKey val videoUri: String,
    val title: String,
    val description: String,
    val licenceId: Int,
    val tags: String,
    val recordedBy: String,
    val recordedLocation: String,
    val recordedWhen: String,
    val shareUrl: String,
    val thumb: String
)
