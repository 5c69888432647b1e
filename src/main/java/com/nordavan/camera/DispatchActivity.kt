/*
 * Entry activity that does no UI work of its own. It injects itself, starts the token upload
 * service, opens MainActivity and finishes, so it never stays on the back stack.
 */
package com.nordavan.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.nordavan.camera.push.MaybeUploadTokenService
import com.nordavan.camera.ui.main.MainActivity
import timber.log.Timber

class DispatchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("APP STARTED")

        super.onCreate(savedInstanceState)

        (application as RumbleApp).appComponent.inject(this)

        MaybeUploadTokenService.start(this)

        startActivity(Intent(this, MainActivity::class.java))

        finish()
    }

    companion object IntentFactory {

        fun newIntent(context: Context): Intent {
            val intent = Intent(context, DispatchActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes every activity in the existing task, so launching
            // this intent restarts the app's screens from this entry point.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }
    }
}
