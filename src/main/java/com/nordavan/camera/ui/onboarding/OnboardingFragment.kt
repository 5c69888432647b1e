package com.nordavan.camera.ui.onboarding

import android.content.Intent
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseFragment
import com.nordavan.camera.ui.main.MainActivity

/**
 * One onboarding page. Skip ends the onboarding and opens the main screen.
 */
open class OnboardingFragment : BaseFragment(), OnboardingStep {
    override fun getLayoutId(): Int = R.layout.onboarding_fragment

    fun onSkipClicked() {
        startActivity(Intent(activity, MainActivity::class.java))
        activity!!.finish()
    }

    companion object
}
