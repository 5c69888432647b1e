/*
 * Callbacks the video details presenter makes on its screen: show stored and fetched data, reveal
 * content, and save fetched details.
 */
package com.nordavan.camera.ui.videodetails

import com.nordavan.camera.mvp.MvpView
import com.nordavan.camera.data.MediaFile
import com.nordavan.camera.media.MediaInfo

interface VideoDetailsView : MvpView {
    fun showMediaFile(mediaFile: MediaFile)
    fun showMediaInfo(mediaInfo: MediaInfo)
    fun hideLoading()
    fun saveMediaInfo(mediaInfo: MediaInfo)
}
