/*
 * Pairs a media file with its upload progress value.
 */
package com.nordavan.camera.data.di

import com.nordavan.camera.data.MediaFile

data class FileUpload(
    val mediaFile: MediaFile,
    val progress: Int
)
