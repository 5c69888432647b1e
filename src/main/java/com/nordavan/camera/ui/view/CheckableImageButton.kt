/*
 * Adds a checked flag to an image button and exposes it through the drawable state: setChecked and
 * toggle change the flag and ask the view to rebuild its state, and onCreateDrawableState appends
 * state_checked while the flag is set.
 */
package com.nordavan.camera.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton

/**
 * Image button with a checked state, shown through state_checked in its drawables.
 */
class CheckableImageButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr), Checkable {

    private var checked = false

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that mergeDrawableStates has room to add state_checked.
        val state = super.onCreateDrawableState(extraSpace + 1)
        return if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked)) else state
    }
}
