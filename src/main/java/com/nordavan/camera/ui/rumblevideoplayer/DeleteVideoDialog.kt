/*
 * Shows a single-choice delete dialog for one video and reports the chosen target to the host.
 * newInstance stores the URI in the arguments, videoUri reads it back on first use, and onAttach
 * captures the host as the listener. The positive button then maps the checked row to one of the
 * listener's callbacks.
 */
package com.nordavan.camera.ui.rumblevideoplayer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.nordavan.camera.R
import timber.log.Timber

class DeleteVideoDialog : DialogFragment() {

    /**
     * Lazy without locking, so it is read only from the dialog's own callbacks. arguments must be
     * set, as newInstance does, or the !! throws; a missing key yields null, which silently skips
     * every delete callback.
     */
    private val videoUri by lazy(LazyThreadSafetyMode.NONE) {
        arguments!!.getString("video_id")
    }

    interface OnDeleteVideoClickedListener {
        fun onDeleteCancelled()
        fun onDeleteFromPhone(videoUri: String)
        fun onDeleteFromRumbleOnly(videoUri: String)
        fun onDeleteFromRumbleAndPhone(videoUri: String)
    }

    private var onDeleteVideoClickedListener: OnDeleteVideoClickedListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity itself must implement the listener, otherwise attaching fails at once
        // rather than when a button is tapped.
        if (context !is OnDeleteVideoClickedListener) {
            throw IllegalStateException("$context must implement OnDeleteVideoClickedListener")
        }
        onDeleteVideoClickedListener = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Delete from")
        // The initial -1 means no row starts checked; with a null listener, tapping a row only
        // moves the check and does not close the dialog.
        builder.setSingleChoiceItems(R.array.delete_from, -1, null)
        // Cancel dismisses without calling the listener at all.
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(R.string.btn_delete) { _, _ ->
            val dialog = dialog as AlertDialog
            val listView = dialog.listView
            val position = listView.checkedItemPosition
            Timber.d("checkedItemPos(): %d", position)
            // Rows follow the order of R.array.delete_from: 0 goes to onDeleteFromPhone, 1 to
            // onDeleteFromRumbleAndPhone and 2 to onDeleteFromRumbleOnly. -1 means Delete was
            // tapped with no row checked, which is reported as onDeleteCancelled.
            when (position) {
                0 -> videoUri?.let { onDeleteVideoClickedListener?.onDeleteFromPhone(it) }
                1 -> videoUri?.let { onDeleteVideoClickedListener?.onDeleteFromRumbleAndPhone(it) }
                2 -> videoUri?.let { onDeleteVideoClickedListener?.onDeleteFromRumbleOnly(it) }
                -1 -> onDeleteVideoClickedListener?.onDeleteCancelled()
                else -> error("Position $position not supported!")
            }
        }
        return builder.create()
    }


    companion object {
        /**
         * The URI string is stored under "video_id" and read back lazily as videoUri.
         */
        fun newInstance(videoUri: String): DeleteVideoDialog {
            val args = Bundle()
            args.putString("video_id", videoUri)

            val fragment = DeleteVideoDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
