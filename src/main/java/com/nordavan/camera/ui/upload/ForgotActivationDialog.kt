/*
 * Asks whether to resend the user activation; on confirm it calls the listener taken from the
 * target fragment, and cancel only dismisses.
 */
package com.nordavan.camera.ui.upload

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.nordavan.camera.R

class ForgotActivationDialog : DialogFragment() {

    private lateinit var listener: OnResendUserActivationListener

    interface OnResendUserActivationListener {
        fun onResendActivationClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener comes from targetFragment, not the host context, so the caller must set a
        // target that implements the interface. Otherwise listener stays uninitialised and tapping
        // resend throws.
        if (targetFragment is OnResendUserActivationListener) {
            listener = targetFragment as OnResendUserActivationListener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        return AlertDialog.Builder(context)
            .setTitle(R.string.dialog_resend_user_activation)
            .setMessage(R.string.dialog_msg_resend_activation)
            .setPositiveButton(R.string.btn_resend) { _, _ ->
                listener.onResendActivationClicked()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
