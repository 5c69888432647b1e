/*
 * Fragment form of the gallery screen: it nests the video tabs in its child fragment manager and
 * reports itself to its host once its layout has a real size. While attached, it watches the
 * stored user and swaps the profile menu icon when the signed-in state changes, invalidating the
 * menu so onPrepareOptionsMenu applies the new drawable. The host may implement
 * FragmentViewListener, which receives the pager, and Refreshable, which the profile action calls.
 * Both references are cleared and the subscription disposed in onDetach.
 */
package com.nordavan.camera.ui.galery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.ui.base.BaseFragment
import com.nordavan.camera.ui.base.Refreshable
import com.nordavan.camera.ui.view.FragmentViewListener
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import javax.inject.Inject

/**
 * Gallery screen fragment.
 */
class GalleryFragment : BaseFragment() {

  /**
   * Bottom panel height, read from resources on first use.
   */
  private val bottomPanelHeight: Lazy<Float> = lazy(LazyThreadSafetyMode.NONE) { resources.getDimension(R.dimen.bottom_panel_height) }

  /**
   * Drawable resource id of the profile menu icon.
   */
  private var profileIconResId = R.drawable.ic_profile

  @BindView(R.id.pager)
  @JvmField
  var viewPager: ViewPager? = null

  @BindView(R.id.tabs)
  @JvmField
  var tabLayout: TabLayout? = null

  @BindView(R.id.appbar)
  @JvmField
  var appbar: AppBarLayout? = null

  @Inject
  lateinit var userStore: UserPreferences

  private var pagerCallback: FragmentViewListener? = null

  private var profileNavigator: Refreshable? = null

  private var disposable: Disposable? = null

  override fun getLayoutId(): Int = R.layout.gallery_fragment

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Pass down the viewPager hierarchy
    super.onActivityResult(requestCode, resultCode, data)
    // The pages live in childFragmentManager, so each child fragment receives every result
    // whatever its request code.
    childFragmentManager.fragments
            .filterNotNull()
            .forEach { it.onActivityResult(requestCode, resultCode, data) }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)

    val appCtx = context.applicationContext
    (appCtx as RumbleApp).appComponent.inject(this)

    // Host callbacks are optional; a host that implements neither interface leaves both fields
    // null, and the related calls then do nothing.
    if (context is FragmentViewListener) {
      pagerCallback = context
    }
    if (context is Refreshable) {
      profileNavigator = context
    }
    // Set profile icon depending on user's auth status
    disposable = userStore.userPreference
        .asObservable()
        .map(LoggedInMapper)
        .distinctUntilChanged()
        .subscribe({ signedIn ->
          profileIconResId = if (signedIn) R.drawable.ic_profile_green else R.drawable.ic_profile
          // Because of distinctUntilChanged upstream, the menu is invalidated only when the
          // signed-in state flips, not on every user update.
          requireActivity().invalidateOptionsMenu()
        })
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    // The menu is inflated but starts hidden, so this fragment's items stay out of the toolbar
    // until its menu visibility is turned on.
    setMenuVisibility(false)
    userVisibleHint = false
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.galery_menu, menu)
  }

  override fun onDetach() {
    pagerCallback = null
    profileNavigator = null
    disposable?.dispose()
    super.onDetach()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val res: Boolean

    when (item.itemId) {
      R.id.action_profile -> {
        profileNavigator?.refresh()
        res = true
      }
      else -> res = super.onOptionsItemSelected(item)
    }

    return res
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    // This assumes galery_menu defines action_profile; otherwise findItem returns null here.
    menu.findItem(R.id.action_profile).icon = ResourcesCompat.getDrawable(resources, profileIconResId, requireContext().theme)
    super.onPrepareOptionsMenu(menu)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val ctx = requireContext()
    viewPager!!.adapter = GalleryPagerAdapter(ctx, childFragmentManager)
    tabLayout!!.setupWithViewPager(viewPager)

    val globalLayoutListener = LayoutReadyListener(view, this)
    val viewTreeObserver = view.viewTreeObserver

    viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
  }

  fun applyAppbarOffset(collapseRatio: Float) {
    // Top margin is the part of the bottom panel height that is not collapsed yet
    val offset = getBottomPanelHeight().toInt() - (getBottomPanelHeight() * collapseRatio).toInt()
    val appbarParams = appbar!!.layoutParams as ViewGroup.MarginLayoutParams
    appbarParams.topMargin = offset
    // Reassigning the params is what makes the app bar request a new layout with the changed
    // margin.
    appbar!!.layoutParams = appbarParams
  }

  /**
   * The first call reads resources, so it must happen while the fragment is attached; the
   * unsynchronized lazy relies on main-thread access.
   */
  private fun getBottomPanelHeight(): Float {
    return bottomPanelHeight.value
  }

  /**
   * Map user to logged in state.
   */
  private object LoggedInMapper : Function<User, Boolean> {
    /**
     * Any user other than User.EMPTY counts as signed in, the same rule GalleryActivity uses.
     */
    override fun apply(t: User): Boolean {
      return t != User.EMPTY
    }
  }

  /**
   * Listener that calls [FragmentViewListener.onFragmentView] once initial layout completed.
   */
  private class LayoutReadyListener(private val view: View,
                                    private val fragment: GalleryFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
      // Check if view has been properly initialized
      if (view.measuredWidth > 0 && view.measuredHeight > 0) {
        // Layout passes with zero size are ignored, and the listener removes itself before
        // notifying, so the host is called once per view.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        fragment.pagerCallback?.onFragmentView(fragment, fragment.viewPager!!)
      }
    }

  }

}
