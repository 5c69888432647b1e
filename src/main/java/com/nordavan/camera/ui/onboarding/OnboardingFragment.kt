package com.nordavan.camera.ui.onboarding

import com.nordavan.camera.ui.base.BaseFragment

/**
 * Subclasses must override layoutId; this getter throws AbstractMethodError.
 */
open class OnboardingFragment : BaseFragment(), OnboardingStep {
    override val layoutId: Int
        get() = throw AbstractMethodError()

    fun onSkipClicked() {
        throw NullPointerException()
    }

    companion object
}
