/*
 * Shows the account's balance, earnings and video statistics, and controls access to the cash-out
 * dialog. In onCreate, injection runs before loading so the repository field is set when
 * loadAccountOverview subscribes. The overview stream is read on the IO scheduler, and each
 * emitted model is written into the bound text views on the main thread. A failure shows a
 * snackbar whose retry action subscribes again, and the subscription held in disposable is
 * released in onDestroy.
 */
package com.nordavan.camera.ui.accountoverview

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.OnClick
import com.google.android.material.snackbar.Snackbar
import com.nordavan.camera.R
import com.nordavan.camera.RumbleApp
import com.nordavan.camera.data.account.AccountRepository
import com.nordavan.camera.data.address.UserPreferences
import com.nordavan.camera.ui.base.BaseActivity
import com.nordavan.camera.cashout.CashOutFragment
import com.nordavan.camera.ui.profile.userinfo.AccountOverviewUiModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AccountOverviewActivity : BaseActivity() {

    @BindView(R.id.txtCurrentBalance)
    lateinit var currentBalanceView: TextView

    @BindView(R.id.txtYoutubeEarnings)
    lateinit var youtubeEarningsView: TextView

    @BindView(R.id.txtPartners)
    lateinit var partnersView: TextView

    @BindView(R.id.txtRumbleEarnings)
    lateinit var rumbleEarningsView: TextView

    @BindView(R.id.txtTotalEarnings)
    lateinit var totalEarningsView: TextView

    @BindView(R.id.txtVideoUploaded)
    lateinit var videoUploadedView: TextView

    @BindView(R.id.txtVideoApproved)
    lateinit var videoApprovedView: TextView

    @BindView(R.id.txtApprovalPercentage)
    lateinit var approvalPercentageView: TextView

    @BindView(R.id.txtVideoCPM)
    lateinit var videoCpmView: TextView

    @Inject
    lateinit var accountOverviewStore: AccountRepository
    @Inject
    lateinit var userStore: UserPreferences

    private var disposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.account_overview_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        (application as RumbleApp).appComponent.inject(this)

        loadAccountOverview()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    //region Rx interactions
    private fun loadAccountOverview() {
        // Work runs on the IO scheduler and results come back on the main thread, so showEarnings
        // and the snackbar touch views only from the UI thread.
        disposable = accountOverviewStore.observeAccountOverview()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showEarnings(it) }) {
                    // The error's own message is used when present, otherwise a generic string,
                    // and Retry runs this method again.
                    Snackbar.make(currentBalanceView, it.message ?: getString(R.string.err_something_went_wrong), Snackbar.LENGTH_LONG)
                            .setAction(R.string.snackbar_retry, { _ -> loadAccountOverview() })
                            .show()
                }
    }
    //endregion

    //region UI interactions
    @OnClick(R.id.cashOut)
    fun onCashOutClicked() {
        val user = userStore.userPreference.get()

        // Only an explicit false blocks here, so the confirmation check comes before the
        // completeness check and returns early with its own message.
        if (user.payInfoConfirmed == false) {
            Snackbar.make(currentBalanceView, R.string.resend_email, Snackbar.LENGTH_LONG).show()
            return
        }

        // A complete profile opens the cash-out dialog fragment with no tag; otherwise the user is
        // told the profile is incomplete.
        if (user.isComplete()) {
            CashOutFragment().show(supportFragmentManager, null)
        } else {
            Snackbar.make(currentBalanceView, R.string.err_incomplete_profile, Snackbar.LENGTH_LONG).show()
        }
    }
    //endregion

    //region Notifications
    private fun showEarnings(model: AccountOverviewUiModel) {
        // Each model field is already display text and is copied as it is, with no formatting
        // here.
        currentBalanceView.text = model.currentBalance
        youtubeEarningsView.text = model.youtubeEarnings
        partnersView.text = model.partnerEarnings
        rumbleEarningsView.text = model.rumbleEarnings
        totalEarningsView.text = model.totalEarnings

        videoUploadedView.text = model.uploadedVideos
        videoApprovedView.text = model.approvedVideos
        approvalPercentageView.text = model.approvalPercentage
        videoCpmView.text = model.cpm
    }
    //endregion

}
