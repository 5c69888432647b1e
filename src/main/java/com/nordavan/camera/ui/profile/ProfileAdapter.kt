/*
 * Serves a fixed two-page pager where position 0 is the user info page and position 1 the user
 * confirmation page. getItem and getPageTitle use the same position mapping, so each tab title
 * matches its fragment.
 */
package com.nordavan.camera.ui.profile

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.TaggedPagerAdapter
import com.nordavan.camera.ui.profile.userconfirmation.UserConfirmationFragment
import com.nordavan.camera.ui.profile.userinfo.UserInfoFragment

class ProfileAdapter(private val context: Context,fm: FragmentManager) : TaggedPagerAdapter(fm) {

    /**
     * Creates a fresh fragment on every call. Positions outside 0 and 1 throw, and getCount
     * returning 2 keeps the pager from asking for them.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> UserInfoFragment()
        1 -> UserConfirmationFragment()
        else -> {
            throw IllegalStateException("Position invalid $position")
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence = when (position) {
        0 -> context.getString(R.string.tab_user_info)
        1 -> context.getString(R.string.tab_user_confirmation)
        else -> {
            throw IllegalStateException("Position invalid $position")
        }
    }

}
