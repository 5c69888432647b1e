/*
 * Shows the stored user's name and email and lets them sign out or change their password,
 * forwarding taps to UserInfoPresenter and carrying out its callbacks on the views. The password
 * form lives in a ViewStub that showEditPasswordForm inflates on first use and fades in, then
 * slides its cancel button in. hideCancelButton runs those steps in reverse and brings back the
 * password row. Dependencies are injected in setupViews, and createPresenter returns that injected
 * presenter. Snackbars over the content view report validation results and request failures.
 */
package com.nordavan.camera.ui.profile.userinfo

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.DispatchActivity
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.di.UploadPreferences
import com.nordavan.camera.ui.view.AnimatorEndListener
import com.nordavan.camera.ui.view.RumbleInputLayout
import javax.inject.Inject

class UserInfoFragment : MvpFragment<UserInfoView, UserInfoPresenter>(), UserInfoView {

    /**
     * Its isUploading flag decides whether sign-out goes ahead or a warning dialog is shown
     * instead.
     */
    @Inject lateinit var uploadStore: UploadPreferences

    /**
     * Null until showEditPasswordForm inflates the stub for the first time, then kept and reused,
     * because a ViewStub can be inflated only once. Cleared with the view, whose successor has a
     * stub of its own.
     */
    private var editPasswordView: View? = null

    /**
     * The last Snackbar shown. Material's queue holds one that waits behind another only weakly, so
     * without this it could be collected before its turn and never show.
     */
    private var snackbar: Snackbar? = null

    /**
     * Fills both lateinit fields from the application's component; reading uploadStore or
     * presenter before this runs throws UninitializedPropertyAccessException.
     */
    override fun setupViews() {
        (requireActivity().applicationContext as RumbleApp).appComponent.inject(this)
    }

    override fun getLayoutId() = R.layout.user_info_fragment

    /**
     * Hands back the injected presenter rather than building a new one, so it carries the injected
     * api, stores and cookie jar.
     */
    override fun createPresenter() = presenter

    override fun navigateToDispatch() {
        startActivity(DispatchActivity.newIntent(requireContext()))
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // While an upload is flagged as in progress, sign-out is refused with a dialog, so the
        // cookies and the stored user stay in place.
        requireView().findViewById<FloatingActionButton>(R.id.btnSignOut).setOnClickListener {
            if (!uploadStore.isUploading) presenter.onSignOutClicked()
            else showUploadWarningDialog()
        }
    }

    private fun showUploadWarningDialog() {
        // The dialog has only an OK button, which just dismisses it; nothing is signed out.
        AlertDialog.Builder(context!!)
            .setTitle(getString(R.string.warning))
            .setMessage(getString(R.string.upload_video_in_progress))
            .setNegativeButton(android.R.string.ok, null)
            .create()
            .show()
    }

    /**
     * Content goes INVISIBLE rather than GONE, so it keeps its space and the layout does not shift
     * while the loading view shows.
     */
    override fun showLoading() {
        requireView().findViewById<LottieAnimationView>(R.id.loading_view).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.content_view).visibility = View.INVISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<LottieAnimationView>(R.id.loading_view).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.content_view).visibility = View.VISIBLE
    }

    /**
     * Undoes showEditPasswordForm in order: the cancel button slides out over 500 ms, then the
     * form fades to transparent over 300 ms and is removed, and only then do the password field,
     * edit button and log-out frame return. If the form was never inflated, the fade is skipped
     * and only the cancel button is hidden.
     */
    override fun hideCancelButton() {
        val anim = AnimationUtils.makeOutAnimation(context, false)
        anim.duration = 500L
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                requireView().findViewById<ImageButton>(R.id.btnCancel).visibility = View.INVISIBLE
                editPasswordView?.animate()?.alpha(0.0f)?.setDuration(300)
                    ?.setListener(object :
                        AnimatorEndListener() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            editPasswordView?.visibility = View.GONE
                            requireView().findViewById<RumbleInputLayout>(R.id.tilPassword).visibility =
                                View.VISIBLE
                            requireView().findViewById<ImageButton>(R.id.btnEditPassword).visibility =
                                View.VISIBLE
                            requireView().findViewById<FrameLayout>(R.id.frameLogOutContainer).visibility =
                                View.VISIBLE
                        }
                    })?.start()
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
        requireView().findViewById<ImageButton>(R.id.btnCancel).startAnimation(anim)
    }

    override fun showPasswordMismatch() {
        Snackbar.make(
            requireView().findViewById(R.id.content_view),
            R.string.err_passwords_dont_match,
            Snackbar.LENGTH_LONG
        ).also { snackbar = it }.show()
    }

    override fun showEmptyPasswordError() {
        Snackbar.make(
            requireView().findViewById(R.id.content_view),
            R.string.err_password_empty,
            Snackbar.LENGTH_LONG
        ).also { snackbar = it }.show()
    }

    override fun showPasswordChanged() {
        Snackbar.make(
            requireView().findViewById(R.id.content_view),
            R.string.password_changed,
            Snackbar.LENGTH_LONG
        ).also { snackbar = it }.show()
    }

    /**
     * Falls back to a generic string when the throwable has no message; an error built by
     * PasswordResponseMapper shows the server's msg text here.
     */
    override fun showError(t: Throwable) {
        Snackbar.make(
            requireView().findViewById(R.id.content_view),
            t.message ?: getString(R.string.err_something_went_wrong),
            Snackbar.LENGTH_LONG
        ).also { snackbar = it }.show()
    }

    /**
     * The log-out frame goes INVISIBLE and keeps its place, while the password field and edit
     * button go GONE to make room for the form.
     */
    override fun showEditPasswordForm() {
        requireView().findViewById<FrameLayout>(R.id.frameLogOutContainer).visibility = View.INVISIBLE
        requireView().findViewById<RumbleInputLayout>(R.id.tilPassword).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.btnEditPassword).visibility = View.GONE

        // A ViewStub can inflate only once, so later calls unhide the view kept from the first
        // inflation.
        if (editPasswordView == null) {
            editPasswordView = requireView().findViewById<ViewStub>(R.id.editPassStub).inflate()
        } else {
            editPasswordView?.visibility = View.VISIBLE
        }

        // This animation is built now but started only when the fade-in ends, so the cancel button
        // slides in after the form is fully visible.
        val anim = AnimationUtils.makeInAnimation(context, true)
        anim.duration = 500L
        // Alpha is reset to transparent on both paths, because a freshly inflated form starts
        // opaque and would otherwise skip the fade.
        editPasswordView?.alpha = 0f

        editPasswordView?.animate()?.alpha(1.0f)?.setDuration(300)?.setListener(object : AnimatorEndListener() {

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // hideCancelButton leaves the button INVISIBLE, so it is shown again before its
                // slide-in starts.
                editPasswordView?.findViewById<ImageButton>(R.id.btnCancel)?.visibility = View.VISIBLE

                editPasswordView?.findViewById<ImageButton>(R.id.btnCancel)?.startAnimation(anim)
            }
        })?.start()

        // Listeners are set again on every call; setOnClickListener replaces the previous one, so
        // a tap is handled once.
        requireView().findViewById<ImageButton>(R.id.btnCancel).setOnClickListener {
            presenter.onCancelClicked()
        }

        // The three fields are read when the button is tapped, not when the form opens, so the
        // presenter checks whatever is typed at that moment.
        requireView().findViewById<Button>(R.id.btnChangePass).setOnClickListener {
            presenter.changePassword(
                requireView().findViewById<RumbleInputLayout>(R.id.tilOldPassword).textAsString,
                requireView().findViewById<RumbleInputLayout>(R.id.tilNewPassword).textAsString,
                requireView().findViewById<RumbleInputLayout>(R.id.tilRePassword).textAsString
            )
        }
    }

    override fun showUserInfo(user: User) {
        requireView().findViewById<TextView>(R.id.txtUsername).text = user.username
        requireView().findViewById<TextView>(R.id.txtEmail).text = user.email
    }

    /**
     * Drops the form and snackbar references along with the view, since a recreated view brings
     * its own stub and the old views would otherwise stay referenced.
     */
    override fun onDestroyView() { super.onDestroyView(); editPasswordView = null; snackbar = null }

    /**
     * The presenter answers by calling showEditPasswordForm back on this fragment.
     */
    fun onEditPasswordClicked() { presenter.onEditPasswordClicked() }

    @Inject lateinit var presenter: UserInfoPresenter
}
