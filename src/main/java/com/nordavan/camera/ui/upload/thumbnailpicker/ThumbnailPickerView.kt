/*
 * View callbacks the presenter uses to deliver frames, the chosen thumbnail, selection state and
 * errors.
 */
package com.nordavan.camera.ui.upload.thumbnailpicker

import android.graphics.Bitmap

import com.nordavan.camera.mvp.MvpView

interface ThumbnailPickerView : MvpView {
    fun showThumbnail(thumb: Bitmap, index: Int)
    fun updateSelectionState(isSelected: Boolean, isSelectable: Boolean)
    fun showSeekbarThumbnail(thumb: Bitmap, index: Int)
    fun showError()
}
