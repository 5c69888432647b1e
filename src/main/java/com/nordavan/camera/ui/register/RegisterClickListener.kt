/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing each clicked view on to it.
 */
package com.nordavan.camera.ui.register

import android.view.View

internal class RegisterClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
