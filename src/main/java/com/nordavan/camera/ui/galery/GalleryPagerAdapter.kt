/*
 * Supplies the two gallery pages by position to the gallery activity and fragment. getItem builds
 * a fresh page for position 0 or 1 and throws for any other position, while getPageTitle returns
 * null for unknown positions.
 */
package com.nordavan.camera.ui.galery

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.TaggedPagerAdapter
import com.nordavan.camera.ui.galery.injector.AllVideosFragment
import com.nordavan.camera.ui.galery.injector.BaseVideosFragment
import com.nordavan.camera.ui.galery.injector.RumbleVideosFragment

class GalleryPagerAdapter(private val context: Context, fm: FragmentManager)
  : TaggedPagerAdapter(fm) {

  override fun getItem(position: Int): Fragment {

    val res: BaseVideosFragment

    when (position) {
      TAB_ALL_VIDEOS -> res = AllVideosFragment.newInstance(3)

      TAB_LIVE_ON_RUMBLE -> res = RumbleVideosFragment.newInstance(3)

      else -> throw IllegalStateException("Position not supported!")
    }

    return res
  }

  override fun getCount(): Int {
    // This count must match the tab constants, since getItem throws for any position other than 0
    // and 1.
    return 2
  }

  override fun getPageTitle(position: Int): String? {
    var res: String? = null

    when (position) {
      TAB_ALL_VIDEOS -> res = context.getString(R.string.tab_all_videos)
      TAB_LIVE_ON_RUMBLE -> res = context.getString(R.string.tab_live_on_rumble)
    }

    return res
  }

  companion object {

    private const val TAB_ALL_VIDEOS = 0
    private const val TAB_LIVE_ON_RUMBLE = 1
  }
}
