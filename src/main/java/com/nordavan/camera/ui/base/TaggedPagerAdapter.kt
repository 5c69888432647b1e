/*
 * Pager adapter that records the tag of each fragment it instantiates, so that getFragment can
 * later look up the fragment for a position in the fragment manager.
 */
package com.nordavan.camera.ui.base

import android.util.ArrayMap
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class TaggedPagerAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragmentTags = ArrayMap<Int, String>()

    fun getFragment(position: Int) = fragmentManager.findFragmentByTag(fragmentTags[position])

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // A tag exists only for positions that have passed through here, and it is overwritten
        // each time a page is instantiated again.
        fragmentTags[position] = fragment.tag
        return fragment
    }
}
