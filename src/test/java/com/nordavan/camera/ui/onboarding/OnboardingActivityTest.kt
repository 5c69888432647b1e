/*
 * Drives the onboarding screen under Robolectric, checking that the pager's two pages match two
 * indicator dots whose selected state follows the current page. The use-app button on the last
 * page and Skip on a first page must each start MainActivity and finish the onboarding activity.
 * Each test builds its own activity through start(). idle() follows every action because page
 * changes and clicks post work to the main looper, and the assertions depend on that work having
 * run.
 */
package com.nordavan.camera.ui.onboarding

import android.os.Looper
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.nordavan.camera.R
import com.nordavan.camera.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.nordavan.camera.AppTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 9, job 7: the onboarding pager with its page indicator; Skip and "use app" open the main screen. */
@RunWith(AppTestRunner::class)
class OnboardingActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and the trailing idle() runs
     * anything posted during those callbacks before a test reads views.
     */
    private fun start(): OnboardingActivity =
            Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pagesShowWithTheIndicator_useAppOpensTheMainScreen() {
        val activity = start()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val dots = activity.findViewById<ViewGroup>(R.id.pagerIndicator)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, dots.childCount)
        assertTrue(dots.getChildAt(0).isSelected)

        // Moving to page 1 must move the selection: dot 0 clears and dot 1 sets.
        pager.currentItem = 1
        idle()
        assertFalse(dots.getChildAt(0).isSelected)
        assertTrue(dots.getChildAt(1).isSelected)

        // Pages are picked by fragment type, not by pager position: LastOnboardingFragment holds
        // btnUseApp, and any other page holds btnSkip.
        val last = activity.supportFragmentManager.fragments.first { it is LastOnboardingFragment }
        last.requireView().findViewById<android.view.View>(R.id.btnUseApp).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipOnTheFirstPageOpensTheMainScreen() {
        val activity = start()
        val first = activity.supportFragmentManager.fragments.first { it !is LastOnboardingFragment }
        first.requireView().findViewById<android.view.View>(R.id.btnSkip).performClick()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
