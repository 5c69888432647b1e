/*
 * Gives the sliding-up panel library the scroll position of the content inside a profile panel.
 * When the scrollable view is a CoordinatorLayout, it takes the fragment shown at the ViewPager's
 * current page. It reduces that fragment's root to a NestedScrollView and adds that view's offset
 * to the coordinator's own. With slideOffset true, the sum adds up scrollY values. With false, it
 * adds up the pixels still hidden below each view.
 */
package com.nordavan.camera.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.TaggedPagerAdapter

/**
 * Helper class that encapsulates the logic to calculate the nested scroll offset
 */
class ProfilePanelScrollHelper : com.sothree.slidinguppanel.ScrollableViewHelper() {

    override fun getScrollableViewScrollPosition(scrollableView: View, slideOffset: Boolean): Int {
        // Calculates the vertical scroll offset of a nested view inside a ViewPager
        var result = 0
        // Any other kind of view yields 0.
        if (scrollableView is CoordinatorLayout) {
            val viewPager = scrollableView.findViewById<ViewPager>(R.id.pager)!!

            val adapter = viewPager.adapter as TaggedPagerAdapter

            val fragment = adapter.getFragment(viewPager.currentItem)

            // The root must be a NestedScrollView, or a FrameLayout whose first child is one;
            // anything else throws.
            var scrollViewChild = fragment!!.view as ViewGroup

            if (scrollViewChild !is NestedScrollView) {
                if (scrollViewChild is FrameLayout) {
                    scrollViewChild = scrollViewChild.getChildAt(0) as NestedScrollView
                } else {
                    throw IllegalStateException("The Fragment root view must be FrameLayout or NestedScrollView")
                }
            }

            result = if (slideOffset) {
                scrollableView.scrollY
            } else {
                // For example, pager bottom 1500, height 1000 and scrollY 200 give 300 pixels left
                // below.
                scrollableView.findViewById<ViewPager>(R.id.pager)!!.bottom - (scrollableView.height + scrollableView.getScrollY())
            }

            result += computeChildScrollOffset(scrollViewChild, slideOffset)
        }
        return result
    }

    private fun computeChildScrollOffset(child: ViewGroup, slideOffset: Boolean): Int {
        return if (slideOffset) {
            child.scrollY
        } else {
            // The first child's bottom minus the visible height and scroll, which is the content
            // still below the view.
            child.getChildAt(0).bottom - (child.height + child.scrollY)
        }
    }

}
