/*
 * Login screen variant that handles sign-up success and a return to login the same way: it sets
 * RESULT_OK and finishes the hosting activity.
 */
package com.nordavan.camera.ui.login

import android.app.Activity

class FinishLoginFragment: BaseLoginScreenFragment(){

    override fun onSignUpSucceeded() {
        activity!!.setResult(Activity.RESULT_OK)
        activity!!.finish()
    }

    override fun onReturnToLogin() {
        activity!!.setResult(Activity.RESULT_OK)
        activity!!.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
