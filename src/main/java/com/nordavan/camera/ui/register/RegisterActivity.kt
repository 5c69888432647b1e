/*
 * Hosts RegisterFragment in the container view and passes it the four ARG_FACEBOOK_* extras that
 * createIntent puts on the launching Intent. The activity's result starts as RESULT_CANCELED on
 * every creation. It switches to RESULT_OK only when the fragment reports a completed sign-up
 * through LoginScreenListener, just before the activity finishes.
 */
package com.nordavan.camera.ui.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseActivity
import com.nordavan.camera.ui.login.LoginScreenListener
import com.nordavan.camera.utils.bindView

class RegisterActivity : BaseActivity(), LoginScreenListener {
    val toolbar: Toolbar by bindView(R.id.toolbar)

    override fun getLayoutId() = R.layout.register_activity

    /**
     * Setting RESULT_OK before finish replaces the cancelled default from onCreate, so the
     * launcher can tell a sign-up from a back press.
     */
    override fun onSignUpSucceeded() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onLoginSucceeded() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it; replacing again would create a second instance. The name, email and
        // token extras must be present, since each is read with !!. A missing id falls back to -1.
        if (savedInstanceState == null) {
            val id = intent.getLongExtra(RegisterFragment.ARG_FACEBOOK_ID, -1)
            val name = intent.getStringExtra(RegisterFragment.ARG_FACEBOOK_NAME)
            val email = intent.getStringExtra(RegisterFragment.ARG_FACEBOOK_EMAIL)
            val token = intent.getStringExtra(RegisterFragment.ARG_FACEBOOK_TOKEN)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, RegisterFragment.newInstance(id, name!!, email!!, token!!))
                    .commit()
        }

        // This runs on every creation, so leaving by any route other than onSignUpSucceeded
        // reports a cancel.
        setResult(Activity.RESULT_CANCELED)
    }

    companion object IntentFactory {
        fun createIntent(context: Context, id: Long, name: String, email: String, token: String): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra(RegisterFragment.ARG_FACEBOOK_ID, id)
            intent.putExtra(RegisterFragment.ARG_FACEBOOK_NAME, name)
            intent.putExtra(RegisterFragment.ARG_FACEBOOK_EMAIL, email)
            intent.putExtra(RegisterFragment.ARG_FACEBOOK_TOKEN, token)
            return intent
        }
    }
}
