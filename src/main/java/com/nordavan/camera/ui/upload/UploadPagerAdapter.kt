/*
 * Supplies the upload wizard's two pages, the licence page and then the video info page, each
 * created for the same video URI.
 */
package com.nordavan.camera.ui.upload

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.nordavan.camera.R
import com.nordavan.camera.ui.upload.licencing.LicenceFragment
import com.nordavan.camera.ui.upload.videoinfo.VideoInfoFragment

/**
 * Behaviour 0 is the value of FragmentStatePagerAdapter's BEHAVIOR_SET_USER_VISIBLE_HINT, passed
 * as a raw literal that the lint suppression allows.
 */
@SuppressLint("WrongConstant")
class UploadPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val videoUri: Uri
) : FragmentStatePagerAdapter(fm, 0) {

    /**
     * Positions other than 0 and 1 throw; getCount returning 2 keeps the pager within that range.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> LicenceFragment.newInstance(videoUri)
        1 -> VideoInfoFragment.newInstance(videoUri)
        else -> error("Position $position not supported")
    }

    override fun getPageTitle(position: Int): CharSequence? = when (position) {
        0 -> context.getString(R.string.tab_management)
        1 -> context.getString(R.string.tab_video_info)
        else -> error("Position $position not supported")
    }

    /**
     * Both state overrides only delegate to the base class.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        super.restoreState(state, loader)
    }

    override fun saveState(): Parcelable? {
        return super.saveState()
    }

    override fun getCount(): Int {
        return 2
    }
}
