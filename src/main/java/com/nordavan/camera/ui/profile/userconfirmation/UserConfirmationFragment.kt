/*
 * Displays and edits the user's profile as the view half of an MVP pair. It forwards each user
 * action to the injected presenter and renders the EditProfileModel it receives in
 * showConfirmation. For the birthday, a click asks the presenter, showBirthday opens
 * BirthdayDialog targeted at this fragment, and the picked date returns through onBirthdaySet to
 * the presenter. Address input goes through AddressView: its selected place ids and its updates
 * are passed to the presenter, and it also receives this fragment's activity results.
 */
package com.nordavan.camera.ui.profile.userconfirmation

import android.text.Editable
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.mvp.MvpFragment
import com.nordavan.camera.ui.profile.dialog.BirthdayDialog
import com.nordavan.camera.ui.view.AddressView
import com.nordavan.camera.ui.view.RumbleInputLayout
import java.util.Date
import javax.inject.Inject

class UserConfirmationFragment : MvpFragment<UserConfirmationView, UserConfirmationPresenter>(),
        UserConfirmationView, BirthdayDialog.OnBirthdaySetListener {

    @Inject
    lateinit var presenter: UserConfirmationPresenter

    /**
     * Fills the lateinit presenter. createPresenter only returns that field, so it throws
     * UninitializedPropertyAccessException if it is called before this injection runs.
     */
    override fun setupViews() {
        val app = activity!!.application as RumbleApp
        app.appComponent.inject(this)
    }

    override fun createPresenter(): UserConfirmationPresenter {
        return presenter
    }

    override fun getLayoutId(): Int {
        return R.layout.user_confirmation_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val addressView = requireView().findViewById<AddressView>(R.id.addressView)
        // Only the place id is passed on, and turning it into an address is left to the presenter.
        addressView.listener = (object : AddressView.PlaceListener {
            override fun onPlaceSelected(placeId: String) {
                presenter.updatePlaceAddress(placeId)
            }
        })
        presenter.bindPlaceResult(addressView.updates)
    }

    fun onBirthdayClicked() {
        presenter.showCurrentBirthday()
    }

    fun onFullNameChanged(editable: Editable) {
        presenter.setFullName(editable.toString())
    }

    fun onPhoneNumberChanged(editable: Editable) {
        presenter.updatePhoneNumber(editable.toString())
    }

    fun onResendEmailClick() {
        presenter.resendConfirmationEmail()
    }

    fun onSaveClicked() {
            presenter.confirmUpdate()
    }

    override fun showConfirmation(user: EditProfileModel) {

        // Only set the text when it differs from the current input
        val nameTil = requireView().findViewById<RumbleInputLayout>(R.id.tilFullName)
        if (nameTil.textAsString != user.fullName) {
            nameTil.setText(user.fullName)
        }

        val phoneTil = requireView().findViewById<RumbleInputLayout>(R.id.tilPhoneNumber)
        if (phoneTil.textAsString != user.phone) {
            phoneTil.setText(user.phone)
        }

        val addressView = requireView().findViewById<AddressView>(R.id.addressView)
        addressView.setCountries(user.countries)
        addressView.address = user.address

        // When a birthday is set, it appears as plain text in txtBd and the picker row is hidden.
        // Otherwise the picker row shows the current text in tilBirthday, and the label pair is
        // hidden.
        if (user.birthdaySet) {
            requireView().findViewById<LinearLayout>(R.id.rilBirthday).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.txtBdLabel).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.txtBd).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.txtBd).setText(user.birthday)
        } else {
            requireView().findViewById<LinearLayout>(R.id.rilBirthday).setVisibility(View.VISIBLE)
            requireView().findViewById<TextInputEditText>(R.id.tilBirthday).setText(user.birthday)
            requireView().findViewById<TextView>(R.id.txtBdLabel).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.txtBd).setVisibility(View.GONE)
        }

        // The header text and its separator always share one visibility.
        if (user.showHeader) {
            requireView().findViewById<TextView>(R.id.txtHeader).setVisibility(View.VISIBLE)
            requireView().findViewById<View>(R.id.header_separator).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(R.id.txtHeader).setVisibility(View.GONE)
            requireView().findViewById<View>(R.id.header_separator).setVisibility(View.GONE)
        }

        // checkEmailView is shown when showResendView is true and hidden when it is false.
        if (user.showResendView) {
            requireView().findViewById<LinearLayout>(R.id.checkEmailView).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<LinearLayout>(R.id.checkEmailView).setVisibility(View.GONE)
        }
    }

    override fun showBirthday(birthdayDate: Date) {
        // Request code 2 only tags the target. In its onAttach, the dialog finds this fragment
        // through targetFragment because this fragment implements OnBirthdaySetListener, unless
        // the activity already implements it.
        val dialog = BirthdayDialog.newInstance(birthdayDate)
        dialog.setTargetFragment(this, 2)
        // fragmentManager is null once the fragment is detached, so this must be called only while
        // the fragment is attached.
        dialog.show(fragmentManager!!, null)
    }

    override fun onProfileUpdated() {
        Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView),
                R.string.profile_updated, Snackbar.LENGTH_SHORT).show()
    }

    override fun showMessage(message: String) {
        // Shows the message under the resend-email title, with a single OK button that only
        // dismisses the dialog.
        AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.btn_resend_email))
                .setMessage(message).setNegativeButton(android.R.string.ok, null).create().show()
    }

    override fun showProgress() {
        // INVISIBLE keeps the form's space in the layout while the loading view is shown, and
        // hideProgress reverses both views.
        requireView().findViewById<FrameLayout>(R.id.nestedScrollView).setVisibility(View.INVISIBLE)
        requireView().findViewById<ImageView>(R.id.loading_view).setVisibility(View.VISIBLE)
    }

    override fun hideProgress() {
        requireView().findViewById<FrameLayout>(R.id.nestedScrollView).setVisibility(View.VISIBLE)
        requireView().findViewById<ImageView>(R.id.loading_view).setVisibility(View.GONE)
    }

    override fun showError(t: Throwable) {
        Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView),
                t.message ?: getText(R.string.err_something_went_wrong), Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Called by BirthdayDialog after a date is picked, and the presenter decides how the new date
     * is shown.
     */
    override fun onBirthdaySet(birthday: Date) {
        presenter.setBirthday(birthday)
    }

    override fun showVerificationRequired() {
        Snackbar.make(requireView().findViewById<NestedScrollView>(R.id.nestedScrollView),
            R.string.err_user_form_incomplete, Snackbar.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result is forwarded whatever its request code, and AddressView's
        // handleActivityResult chooses what to act on.
        val addressView = requireView().findViewById<AddressView>(R.id.addressView)
        addressView.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
