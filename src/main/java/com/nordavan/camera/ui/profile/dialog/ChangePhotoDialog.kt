/*
 * Offers a choice between taking a photo with the camera and picking one from the gallery, and
 * passes that choice to a listener found in onAttach and cleared in onDetach.
 */
package com.nordavan.camera.ui.profile.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.nordavan.camera.R

class ChangePhotoDialog : DialogFragment() {

    interface OnChangePhotoClickedListener {
        fun onCameraOptionSelected()

        fun onGalleryOptionSelected()
    }

    private var listener: OnChangePhotoClickedListener? = null

    /**
     * The host context is checked first, then the target fragment. If neither implements the
     * listener interface, attaching fails with IllegalStateException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is either the host context or the target fragment
        if (context is OnChangePhotoClickedListener) {
            listener = context
        } else if (targetFragment is OnChangePhotoClickedListener) {
            listener = targetFragment as OnChangePhotoClickedListener
        } else {
            throw IllegalStateException("$context must implement OnChangePhotoClickedListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.dt_change_photo))
                .setItems(R.array.change_photo) { _, which ->
                    if (which == 0) {
                        listener?.onCameraOptionSelected()
                    } else if (which == 1) {
                        listener?.onGalleryOptionSelected()
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
