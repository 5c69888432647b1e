/*
 * Declares a single callback taking a fragment and its view.
 */
package com.nordavan.camera.ui.view

import android.view.View
import androidx.fragment.app.Fragment

interface FragmentViewListener {
    fun onFragmentView(fragment: Fragment, view: View)
}
