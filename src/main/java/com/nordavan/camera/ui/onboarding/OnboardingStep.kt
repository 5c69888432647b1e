/*
 * A marker interface with no members; OnboardingFragment implements it, so every onboarding page
 * here is an OnboardingStep.
 */
package com.nordavan.camera.ui.onboarding

interface OnboardingStep
