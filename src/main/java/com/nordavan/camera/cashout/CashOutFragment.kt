/*
 * Shows a cash-out dialog that displays the saved payment method and email and either saves edits
 * or requests a payout. The presenter is attached when the view is created, detached when it is
 * destroyed, and calls back through the CashOutView methods to switch between the form, loading,
 * error and success views. The spinner and email listeners compare the current inputs with the
 * last values the presenter showed, and relabel the single action button as save or cash out. A
 * subscription held from attach to detach keeps the whole-dollar balance that gates payout
 * requests.
 */
package com.nordavan.camera.cashout

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.account.AccountRepository
import com.nordavan.camera.ui.profile.ProfileFragment
import com.nordavan.camera.ui.profile.userinfo.AccountOverviewUiModel
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import javax.inject.Inject
import kotlinx.android.synthetic.main.dialog_cash_out.*

class CashOutFragment : DialogFragment(), CashOutView {
    @Inject lateinit var presenter: CashOutPresenter
    @Inject  lateinit var accountOverviewStore: AccountRepository
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with detach in onDestroyView, so the presenter holds this view only while the
        // dialog's views exist.
        presenter.attach(this)
        super.onViewCreated(view, savedInstanceState)
        btnClose.setOnClickListener { dismiss() }
        btnCashOut.setOnClickListener {
            // The button label doubles as the mode: while it reads Save, a click stores the edited
            // payment info instead of requesting a payout.
            if (btnCashOut.text == "Save"){
                presenter.updatePaymentInfo(
                    spinPaymentMethod.selectedItemPosition, tilEmail.textAsString
                )
                return@setOnClickListener
            }
            // The balance is whole dollars, so "$49.99" becomes 49, which fails this check and
            // shows the minimum-balance alert.
            if (balance >= 50){
                presenter.requestCashOut(
                    spinPaymentMethod.selectedItemPosition, tilEmail.textAsString
                )
            }else{
                AlertDialog.Builder(context!!)
                    .setTitle(R.string.cash_out)
                    .setMessage(R.string.min_balance)
                    .setNegativeButton(android.R.string.ok, null)
                    .create().show()

            }
        }
        tilEmail.editText.addTextChangedListener(object : TextWatcher{
            override
            fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override
            fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override
            fun afterTextChanged(s: Editable) {
                // Any edit that makes the email differ from the last shown one offers save, and
                // typing it back restores cash out.
                if (s.toString() != savedEmail){
                    btnCashOut.text = getString(R.string.btn_save)
                }else{
                    btnCashOut.text = getString(R.string.cash_out)
                }
            }
        })
        spinPaymentMethod.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
            override
            fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Until showPaymentDetails sets initialPaymentMethod, every selection, including
                // the spinner's first one, offers save.
                if (initialPaymentMethod == null || position != initialPaymentMethod){
                    btnCashOut.text = getString(R.string.btn_save)
                }else{
                    btnCashOut.text = getString(R.string.cash_out)
                }
            }

            override
            fun onNothingSelected(parent: AdapterView<*>?) {
                Timber.d("ON NOTING SELECTED")
            }
        })
    }

    // Last values shown by the presenter, used as the baseline for both change listeners.
    var savedEmail:String? = null
    var initialPaymentMethod: Int? = null
    // The baselines are stored before setSelection and setText, so the listeners those calls fire
    // see matching values and leave the button on cash out.
    override fun showPaymentDetails(paymentMethod: Int, email: String) {
        initialPaymentMethod = paymentMethod
        savedEmail = email
        contentView.visibility = View.VISIBLE
        txtError.visibility = View.GONE
        successView.visibility = View.GONE
        loading_view.visibility = View.GONE
        spinPaymentMethod.setSelection(paymentMethod)
        tilEmail.setText(email)
    }

    override fun showInvalidEmail() {
        showError(Throwable(getString(R.string.email_required)))
    }

    override fun showLoading() {
        contentView.visibility = View.GONE
        successView.visibility = View.GONE
        loading_view.visibility = View.VISIBLE
    }
    // Holds 10 until the first overview emission replaces it, so a request made before then gets
    // the minimum-balance alert.
    var balance = 10
    // Subscribed in onAttach, disposed in onDetach.
    private var overviewDisposable: Disposable? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity!!.application as RumbleApp).appComponent.inject(this)
        arguments?.getBoolean("enabled")
        overviewDisposable = accountOverviewStore.observeAccountOverview()
            .map( BalanceMapper )
            .subscribe {
                // For example "$120.75" becomes "120.75", then 120.75, then 120 after truncation.
                balance = it.replace("$", "").toDouble().toInt()
            }
    }

    override fun onDetach() {
        // Stops balance updates once the fragment leaves its host.
        overviewDisposable?.dispose()
        super.onDetach()
    }

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)

    }

    // Keeps the form visible with the error line above it, so the user can correct the input and
    // retry.
    override fun showError(throwable: Throwable) {
        contentView.visibility = View.VISIBLE
        txtError.visibility = View.VISIBLE
        successView.visibility = View.GONE
        loading_view.visibility = View.GONE
        txtError.text = throwable.message ?: getString(R.string.err_something_went_wrong)
    }

    // Replaces the form with the success text; a null message leaves the success view empty and
    // posts no event.
    override fun showMessage(msg: String?) {
        contentView.visibility = View.GONE
        txtError.visibility = View.GONE
        successView.visibility = View.VISIBLE
        loading_view.visibility = View.GONE
        msg?.let {
            successView.text = it
            // Post an event for the profile screen
            EventBus.getDefault().post(ProfileFragment.ProfileEvent(""))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_cash_out, container, false)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    // Extracts the formatted balance string from each account overview for the subscription in
    // onAttach.
    private object BalanceMapper:Function<AccountOverviewUiModel,String>{
        override fun apply(it: AccountOverviewUiModel): String {
            return it.currentBalance
        }
    }
}
