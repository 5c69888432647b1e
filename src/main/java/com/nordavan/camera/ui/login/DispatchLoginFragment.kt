/*
 * Login screen variant that opens DispatchActivity after sign-up or a return to login. Without a
 * context, the return path only logs an error.
 */
package com.nordavan.camera.ui.login

import com.nordavan.camera.DispatchActivity
import timber.log.Timber

class DispatchLoginFragment: BaseLoginScreenFragment(){

    override fun onSignUpSucceeded() {
        startActivity(DispatchActivity.newIntent(context!!))
    }

    override fun onReturnToLogin() {
        context?.let {
            startActivity(DispatchActivity.newIntent(it))
        } ?: Timber.e("Context is null!!")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
