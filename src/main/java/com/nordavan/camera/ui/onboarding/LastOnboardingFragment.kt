package com.nordavan.camera.ui.onboarding

import android.widget.Button

class LastOnboardingFragment : OnboardingFragment() {


    /**
     * Reading either button before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var useAppButton: Button

    lateinit var skipButton: Button

    override val layoutId: Int
        get() = throw AbstractMethodError()

    fun onUseAppClicked() {
        throw NullPointerException()
    }

    companion object
}
