package com.nordavan.camera.ui.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.nordavan.camera.ui.base.TaggedPagerAdapter
import com.sothree.slidinguppanel.ScrollableViewHelper

class ViewPagerScrollHandler : ScrollableViewHelper() {
    /**
     * For a ViewPager, this reports the scroll of the first child of the current page's fragment
     * root. It throws unless the adapter is a TaggedPagerAdapter and that root is a
     * ViewGroup. Any other view reports 0.
     */
    override fun getScrollableViewScrollPosition(scrollableView: View, up: Boolean): Int {
        if (scrollableView is ViewPager) {
            val pagerAdapter = scrollableView.adapter as TaggedPagerAdapter

            val fragment = pagerAdapter.getFragment(scrollableView.currentItem)
            val viewGroup = fragment!!.view as ViewGroup

            val child = viewGroup.getChildAt(0)
            return super.getScrollableViewScrollPosition(child, up)
        }

        return 0
    }
}
