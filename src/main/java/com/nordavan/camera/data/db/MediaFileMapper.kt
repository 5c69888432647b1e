/*
 * Converts between a stored recording row and the MediaFile model. A row read back is marked as an
 * existing file with an existing licence, while a row being written takes fid and shareUrl from
 * the caller.
 */
package com.nordavan.camera.data.db

import com.nordavan.camera.data.MediaFile

class MediaFileMapper {

    fun toMediaFile(mediaFileEntity: MediaFileEntity): MediaFile {
        return MediaFile(
            videoUri = mediaFileEntity.videoUri,
            title = mediaFileEntity.title,
            description = mediaFileEntity.description,
            licenceId = mediaFileEntity.licenceId,
            isExistingLicenceId = true,
            isExistingMediaFile = true,
            tags = mediaFileEntity.tags,
            recordedBy = mediaFileEntity.recordedBy,
            recordedLocation = mediaFileEntity.recordedLocation,
            recordedWhen = mediaFileEntity.recordedWhen,
            shareUrl = mediaFileEntity.shareUrl,
            thumb = mediaFileEntity.thumb
        )
    }

    /**
     * The model's own shareUrl is not used; the argument takes its place.
     */
    fun toEntity(mediaFile: MediaFile, fid: Long, shareUrl: String): MediaFileEntity {
        return MediaFileEntity(
            fid = fid,
            videoUri = mediaFile.videoUri,
            title = mediaFile.title,
            description = mediaFile.description,
            licenceId = mediaFile.licenceId,
            tags = mediaFile.tags,
            recordedBy = mediaFile.recordedBy,
            recordedLocation = mediaFile.recordedLocation,
            recordedWhen = mediaFile.recordedWhen,
            shareUrl = shareUrl,
            thumb = mediaFile.thumb
        )
    }
}
