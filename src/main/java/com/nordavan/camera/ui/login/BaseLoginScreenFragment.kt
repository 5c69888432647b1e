package com.nordavan.camera.ui.login

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.nordavan.camera.R
import com.nordavan.camera.ui.base.BaseFragment
import com.nordavan.camera.ui.main.PanelAction
import com.nordavan.camera.ui.view.FragmentViewListener
import kotlinx.android.synthetic.main.login_screen_fragment.*

abstract class BaseLoginScreenFragment : BaseFragment(), PanelAction, LoginScreenListener {

    private var upListener: OnUpClickedListener? = null

    private var coordinatorListener: FragmentViewListener? = null

    // A single instance, so the callback posted in onLoginSucceeded can be removed again.
    private val returnToLoginAction = Runnable { onReturnToLogin() }

    abstract fun onReturnToLogin()

    override fun onLoginSucceeded() {
        txtTitle.setHighlightedText(
            fullTextId = R.string.login_,
            greenTextId = R.string.login_success
        )
        imgLogo.setImageResource(R.drawable.ic_check_circle_green_24dp)

        // Only the success title and logo stay visible until the return action runs.
        tabs.visibility = View.GONE
        pager.visibility = View.GONE
        appbar.setExpanded(true, true)


        // Wait a short time before running the return action.
        view!!.postDelayed(returnToLoginAction, 500)
    }

    override fun onDestroyView() {
        // Must run before super.onDestroyView, or a return action still pending from
        // onLoginSucceeded would fire after the view is gone.
        view!!.removeCallbacks(returnToLoginAction)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtTitle.setHighlightedText(R.string.welcome_to_, R.string.app_name)
        pager.adapter = LoginPagerAdapter(context!!, childFragmentManager)
        tabs.setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                refreshPageFragment(pager, position)
            }
        })

        // Hand the coordinator view to the listener once the layout has been measured.
        view.viewTreeObserver.addOnGlobalLayoutListener(CoordinatorLayoutListener(view, this))
    }

    private fun TextView.setHighlightedText(fullTextId: Int, greenTextId: Int) {
        val greenText = getString(greenTextId)
        val fullText = getString(fullTextId, greenText)
        val highlightedText = SpannableString(fullText).apply {
            // The formatted full text must contain the green text; otherwise indexOf gives -1 and
            // setSpan rejects the range.
            val start = fullText.indexOf(greenText)
            setSpan(
                ForegroundColorSpan(
                    ResourcesCompat.getColor(
                        this@BaseLoginScreenFragment.resources,
                        R.color.colorAccent,
                        this@BaseLoginScreenFragment.context!!.theme
                    )
                ),
                start,
                start + greenText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        text = highlightedText
    }

    override fun getLayoutId(): Int {
        return R.layout.login_screen_fragment
    }

    private fun refreshPageFragment(pager: ViewPager, position: Int) {
        // Relies on the LoginPagerAdapter set in onViewCreated; pages that are not PanelAction are
        // left alone.
        val fragment = (pager.adapter as LoginPagerAdapter).getFragment(position)
        if (fragment is PanelAction) {
            fragment.perform()
        }
    }

    // Re-runs the action of whichever page is showing.
    override fun perform() {
        refreshPageFragment(pager, pager.currentItem)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to a host without OnUpClickedListener fails at once, while
        // FragmentViewListener is optional and may stay null.
        if (context is OnUpClickedListener) {
            upListener = context
        } else {
            throw IllegalStateException("$context must implement OnUpClickedListener")
        }

        if (context is FragmentViewListener) {
            coordinatorListener = context
        }
    }

    fun onUpClicked() {
        upListener?.onUp()
    }

    interface OnUpClickedListener {
        fun onUp()
    }

    private class CoordinatorLayoutListener(
        private val view: View,
        private val fragment: BaseLoginScreenFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Measured size stays zero until the first layout pass, so the listener remains
            // registered until then and removes itself so that the coordinator is reported only
            // once.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                fragment.coordinatorListener?.onFragmentView(
                    fragment,
                    view.findViewById<View>(R.id.coordinator)!!
                )
            }
        }
    }
}
