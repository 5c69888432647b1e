package com.nordavan.camera.ui.view

import android.animation.AnimatorListenerAdapter

/**
 * Animator listener for callers that only override onAnimationEnd.
 */
open class AnimatorEndListener : AnimatorListenerAdapter()
