/*
 * Hosts the gallery tabs in an activity: onCreate sets up the toolbar, injects dependencies and
 * attaches a GalleryPagerAdapter to the pager, which the tab layout then mirrors. The options menu
 * adds a profile action that opens the profile screen for a stored user or the login screen
 * otherwise.
 */
package com.nordavan.camera.ui.galery

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.material.tabs.TabLayout
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.ui.base.BaseActivity
import com.nordavan.camera.ui.login.LoginActivity
import com.nordavan.camera.ui.profile.ProfileActivity
import javax.inject.Inject

class GalleryActivity : BaseActivity() {

  @BindView(R.id.container)
  lateinit var viewPager: ViewPager

  @BindView(R.id.tabs)
  lateinit var tabLayout: TabLayout

  @BindView(R.id.toolbar)
  lateinit var toolbar: Toolbar

  @Inject
  lateinit var userStore: UserPreferences

  override fun getLayoutId(): Int = R.layout.gallery_activity

  override fun finish() {
    super.finish()
    // This runs after super.finish so the closing transition uses no enter animation and plays
    // slide_up_revert on the exiting screen.
    overridePendingTransition(0, R.anim.slide_up_revert)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setSupportActionBar(toolbar)
    (application as RumbleApp).appComponent.inject(this)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    viewPager.adapter = GalleryPagerAdapter(this, supportFragmentManager)
    // The tabs take their titles and count from the adapter, so the adapter must be set first.
    tabLayout.setupWithViewPager(viewPager)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.galery_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val res: Boolean

    when (item.itemId) {
      R.id.action_profile -> {
        // Show profile screen. Decide whether to present login or profile screen based on user info saved in Prefs.
        val isLoggedIn = userStore.userPreference.get() != User.EMPTY
        val loginProfileIntent = Intent(this,
                if (isLoggedIn)
                  ProfileActivity::class.java
                else
                  LoginActivity::class.java)
        startActivity(loginProfileIntent)
        // Returning true marks the click as consumed; other items fall back to the framework's
        // default handling.
        res = true
      }
      else -> res = super.onOptionsItemSelected(item)
    }

    return res
  }
}
