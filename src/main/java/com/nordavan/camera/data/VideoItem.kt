package com.nordavan.camera.data

import android.net.Uri

/**
 * A null progress, the default, is distinct from any numeric value, including 0.
 * A null progress means not uploading. fid is set once the video has been uploaded.
 */
data class VideoItem(
        val videoUri: Uri,
        val displayName: String,
        val duration: String,
        val progress: Int? = null,
        val fid: Boolean = false
)
