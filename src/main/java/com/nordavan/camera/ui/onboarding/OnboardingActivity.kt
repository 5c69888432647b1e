/*
 * Shows onboarding as a two-page ViewPager with a page indicator. onCreate registers a page
 * listener, installs an adapter that builds an OnboardingFragment for page 0 and a
 * LastOnboardingFragment for page 1, and binds the indicator to the pager. A global layout
 * listener then waits until the pager has a real size and reports the current page to the page
 * listener once.
 */
package com.nordavan.camera.ui.onboarding

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseActivity
import com.nordavan.camera.utils.bindView

class OnboardingActivity : BaseActivity() {


    private val pager: ViewPager by bindView(R.id.pager)


    private val pagerIndicator: ViewPagerIndicator by bindView(R.id.pagerIndicator)

    override fun getLayoutId(): Int = R.layout.onboarding_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pageListener = PageChangeListener()

        pager.addOnPageChangeListener(pageListener)
        // The pages: one introduction, then the last page with "use app".
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = 2

            // Any position other than 0 gets the last page; with a count of 2 that is only
            // position 1.
            override fun getItem(position: Int): Fragment = if (position == 0) OnboardingFragment() else LastOnboardingFragment()
        }

        pagerIndicator.setupWithViewPager(pager)

        pager.viewTreeObserver.addOnGlobalLayoutListener(PagerLayoutListener(pager, this, pageListener))
    }

    private class PagerLayoutListener(private val view: View, private val activity: OnboardingActivity,
                                      private val pageListener: OnboardingActivity.PageChangeListener) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Layout can run before the pager is measured, so nothing happens until both
            // dimensions are positive.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                // Removed first, so later layout passes do not report the page again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Reports the page shown at start, page 0 on a fresh start, which was not
                // announced by a swipe.
                pageListener.onPageSelected(activity.pager.currentItem)
            }
        }

    }

    private class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {
        /**
         * Only delegates to the base class, so selecting a page has no further effect here.
         */
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
        }
    }
}
