/*
 * Hosts the login screen: it adds FinishLoginFragment on first creation, closes when up is
 * pressed, and reports RESULT_CANCELED by default.
 */
package com.nordavan.camera.ui.login

import android.app.Activity
import android.os.Bundle
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseActivity

class LoginActivity: BaseActivity(),
    BaseLoginScreenFragment.OnUpClickedListener {

    override fun onUp() {
        finish()
    }

    override fun getLayoutId() = R.layout.login_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation, the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, FinishLoginFragment())
                .commit()
        }

        setResult(Activity.RESULT_CANCELED)
    }
}
