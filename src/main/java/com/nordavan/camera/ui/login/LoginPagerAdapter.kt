/*
 * Supplies the two pages of the login screen: position 0 is a new LoginFragment titled with
 * tab_login, and position 1 is a new RegisterFragment titled with tab_register.
 */
package com.nordavan.camera.ui.login

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.TaggedPagerAdapter
import com.nordavan.camera.ui.register.RegisterFragment

class LoginPagerAdapter(private val context: Context, fm: FragmentManager) : TaggedPagerAdapter(fm) {


    /**
     * Any position other than 0 or 1 falls through the when and throws.
     */
    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return LoginFragment()
            1 -> return RegisterFragment()
        }
        throw IllegalStateException("Position $position not supported!")
    }

    override fun getPageTitle(position: Int): String {
        when (position) {
            0 -> return context.getString(R.string.tab_login)
            1 -> return context.getString(R.string.tab_register)
        }
        throw IllegalStateException("Position $position not supported!")
    }

    /**
     * Must stay equal to the number of positions handled in getItem and getPageTitle.
     */
    override fun getCount() = 2
}
