/*
 * Hosts UserConfirmationFragment under a toolbar whose up button shows a close icon and finishes
 * the screen. The result is set to RESULT_OK during creation, so it stands unless changed later.
 * Results of activities started from here are forwarded to every attached fragment.
 */
package com.nordavan.camera.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseActivity
import com.nordavan.camera.ui.profile.userconfirmation.UserConfirmationFragment

class ProfileActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.profile_activity

    /**
     * Read by setSupportActionBar in onCreate, so it must be bound by then; an unassigned lateinit
     * throws when read.
     */
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    /*
    Propagate onActivityResult to the attached fragments
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the same request code, result code and data to each fragment in the manager,
        // skipping null entries.
        supportFragmentManager.fragments
                .filterNotNull()
                .forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar has just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)

        // On recreation the fragment manager restores the existing fragment; adding another would
        // stack a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, UserConfirmationFragment())
                    .commit()
        }

        // Set before any finish, so leaving by back or by the close icon returns RESULT_OK.
        setResult(Activity.RESULT_OK)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The close icon ends the screen, returning the result set in onCreate.
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
