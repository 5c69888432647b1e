/*
 * The final onboarding page, with its own layout. Its use-app button ends onboarding exactly as
 * skip does.
 */
package com.nordavan.camera.ui.onboarding

import android.widget.Button
import com.nordavan.camera.R

class LastOnboardingFragment : OnboardingFragment() {


    lateinit var useAppButton: Button

    lateinit var skipButton: Button

    override fun getLayoutId(): Int = R.layout.last_onboarding_fragment

    fun onUseAppClicked() {
        // Opens MainActivity and finishes the onboarding activity.
        onSkipClicked()
    }

    companion object
}
