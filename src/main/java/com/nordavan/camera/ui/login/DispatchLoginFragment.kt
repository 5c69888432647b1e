package com.nordavan.camera.ui.login

import com.nordavan.camera.DispatchActivity

class DispatchLoginFragment: BaseLoginScreenFragment(){

    override fun onSignUpSucceeded() {
        startActivity(DispatchActivity.newIntent(context!!))
    }

    override fun onReturnToLogin() {
        context?.let {
            startActivity(DispatchActivity.newIntent(it))
        } ?: m.a.a.b("Context is null!!")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
