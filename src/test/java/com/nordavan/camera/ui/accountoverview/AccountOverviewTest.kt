/*
 * Exercises the account overview screen and the cash-out dialog through the profile harness, whose
 * helpers set up the account, its videos and the signed-in user. overview waits for the profile to
 * show the balance, taps it, and builds the overview activity from the intent that tap started.
 * dialog polls for the cash-out fragment and returns its view.
 */
package com.nordavan.camera.ui.accountoverview

import android.content.Context
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.R
import com.nordavan.camera.cashout.CashOutFragment
import com.nordavan.camera.ui.main.MainActivity
import com.nordavan.camera.ui.profile.ProfileHarness.account
import com.nordavan.camera.ui.profile.ProfileHarness.app
import com.nordavan.camera.ui.profile.ProfileHarness.idle
import com.nordavan.camera.ui.profile.ProfileHarness.openProfile
import com.nordavan.camera.ui.profile.ProfileHarness.server
import com.nordavan.camera.ui.profile.ProfileHarness.shows
import com.nordavan.camera.ui.profile.ProfileHarness.signIn
import com.nordavan.camera.ui.profile.ProfileHarness.texts
import com.nordavan.camera.ui.profile.ProfileHarness.video
import com.nordavan.camera.ui.profile.ProfileHarness.waitFor
import com.nordavan.camera.ui.view.RumbleInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Account overview and cash-out (issue 10, jobs 5 and 6), reached from the profile panel. */
@RunWith(AppTestRunner::class)
class AccountOverviewTest {
    /** The profile panel refreshed from the server, then the balance tapped. */
    private fun overview(balance: String): Pair<MainActivity, AccountOverviewActivity> {
        val main = openProfile()
        shows(main, balance)
        main.findViewById<View>(R.id.txtMoney).performClick()
        // The overview screen is built from the intent the balance tap recorded, so it gets
        // whatever extras the profile put in it.
        return main to Robolectric.buildActivity(AccountOverviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun dialog(screen: androidx.fragment.app.FragmentActivity): View {
        // The fragment may not be attached yet when the tap returns, so the manager is polled;
        // single() then fails if more than one was added.
        waitFor { screen.supportFragmentManager.fragments.any { it is CashOutFragment } }
        return screen.supportFragmentManager.fragments.filterIsInstance<CashOutFragment>().single().requireView()
    }

    @Test
    fun overviewShowsTheStoredEarnings() {
        val ann = account()
        signIn()
        video(ann, 11, "rumble" to 30.0, "youtube" to 12.0, "partners" to 3.0)
        // The second video earns nothing and is not approved, so it counts as uploaded but not
        // approved: 2 uploaded, 1 approved, 50 percent.
        video(ann, 12).approved = false
        val screen = overview("$45.00").second
        // Each earning source shows its own amount, and both the balance and the total come to 30
        // + 12 + 3 = 45; one approved video of two gives 50.
        assertEquals(listOf("$45.00", "$12.00", "$3.00", "$30.00", "$45.00", "2", "1", "50", "22.50"),
                listOf(R.id.txtCurrentBalance, R.id.txtYoutubeEarnings, R.id.txtPartners, R.id.txtRumbleEarnings, R.id.txtTotalEarnings,
                        R.id.txtVideoUploaded, R.id.txtVideoApproved, R.id.txtApprovalPercentage, R.id.txtVideoCPM)
                        .map { screen.findViewById<TextView>(it).text.toString() })
    }

    /** An overview stored in a form this version can't read: the screen offers Retry (no profile screen is running). */
    @Test
    fun overviewRetriesAnUnreadableStore() {
        account()
        signIn()
        val stored = app.getSharedPreferences("account_overview", Context.MODE_PRIVATE)
        // uploaded holds text where a number is expected, so reading the stored overview fails and
        // the screen falls back to the Retry snackbar.
        stored.edit().putString("account_overview", "{\"uploaded\":\"many\"}").commit()
        val broken = Robolectric.buildActivity(AccountOverviewActivity::class.java).setup().get()
        shows(broken, "Retry")
        // A readable overview is written before Retry is tapped, so the retry reads it and shows
        // the stored CPM of 22.5 as 22.50.
        stored.edit().putString("account_overview", "{\"currentBalance\":\"45.00\",\"uploaded\":2,\"approved\":1,\"cpm\":22.5}").commit()
        broken.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitFor { broken.findViewById<TextView>(R.id.txtVideoCPM).text.toString() == "22.50" }
    }

    @Test
    fun profileButtonGatesTheCashOutAndTheDialogKeepsTheMinimum() {
        // The account starts with payout details unconfirmed and an empty phone, the two
        // conditions the cash-out taps below clear in turn.
        val ann = account(complete = true).apply { payInfoConfirmed = false; phone = "" }
        signIn()
        val main = openProfile()
        fun reload() = main.supportFragmentManager.fragments.filterIsInstance<com.nordavan.camera.ui.profile.ProfileFragment>().single().perform()
        main.findViewById<View>(R.id.btnCashOut).performClick()
        // First gate: with unconfirmed payout details, the tap shows the resend-email prompt
        // instead of the dialog.
        shows(main, app.getString(R.string.resend_email))
        fun stored() = app.getSharedPreferences("user_store", Context.MODE_PRIVATE).getString("user", "")!!
        ann.payInfoConfirmed = true
        // After each server-side change the profile is reloaded, and the stored user is polled for
        // the new value, so the next tap sees the updated user.
        reload()
        waitFor { stored().contains("\"payInfoConfirmed\":true") }
        main.findViewById<View>(R.id.btnCashOut).performClick()
        // Second gate: with details confirmed but the phone still empty, the tap reports an
        // incomplete profile.
        shows(main, app.getString(R.string.err_incomplete_profile))
        ann.phone = "555 0100"
        reload()
        waitFor { stored().contains("555 0100") }
        main.findViewById<View>(R.id.btnCashOut).performClick()

        val cashOut = dialog(main)
        assertEquals(0, cashOut.findViewById<Spinner>(R.id.spinPaymentMethod).selectedItemPosition) // PayPal
        assertEquals("ann@pay.example", cashOut.findViewById<RumbleInputLayout>(R.id.tilEmail).textAsString)
        cashOut.findViewById<View>(R.id.btnCashOut).performClick() // balance $0
        val refused = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.min_balance), refused.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No cash-out request reached the server, so the minimum balance is enforced in the dialog
        // before any call.
        assertEquals(null, server.last("/api/User/Cashout"))
    }

    @Test
    fun cashOutRunsAtTheServerAndTheProfileReloads() {
        val ann = account(complete = true)
        signIn()
        video(ann, 11, "rumble" to 60.0)
        val (main, screen) = overview("$60.00")
        screen.findViewById<View>(R.id.cashOut).performClick()
        val cashOut = dialog(screen)
        cashOut.findViewById<View>(R.id.btnCashOut).performClick()
        waitFor { cashOut.findViewById<View>(R.id.successView).visibility == View.VISIBLE }
        assertEquals("77", server.last("/api/User/Cashout").param("addid"))
        // The whole balance of 60.00 is requested, with the method and payout info taken from the
        // account's stored details.
        assertEquals(mapOf("amount" to "60.00", "method" to "paypal", "payinfo" to "ann@pay.example"), ann.cashouts.single())
        shows(main, "$0") // the profile reloaded its balance
    }

    @Test
    fun cashOutChecksTheEmailAndSavesChangedPayoutDetails() {
        // The stored payout info is not an email, so the first tap fails validation before any
        // request is made.
        val ann = account(complete = true).apply { payInfo = "ann-at-pay" }
        signIn()
        video(ann, 11, "rumble" to 60.0)
        val screen = overview("$60.00").second
        screen.findViewById<View>(R.id.cashOut).performClick()
        val cashOut = dialog(screen)
        val button = cashOut.findViewById<TextView>(R.id.btnCashOut)
        button.performClick()
        waitFor { texts(cashOut).contains(app.getString(R.string.email_required)) }

        cashOut.findViewById<RumbleInputLayout>(R.id.tilEmail).setText("ann@new")
        // Editing the email turns the button into Save, so the next tap saves the payout details
        // rather than cashing out.
        assertEquals("Save", button.text.toString())
        button.performClick()
        // An address with an at sign but no full domain is still refused, with the payout email
        // message.
        waitFor { texts(cashOut).contains("Please enter a valid PayPal email") }
        cashOut.findViewById<RumbleInputLayout>(R.id.tilEmail).setText("ann@new.example")
        button.performClick()
        waitFor { cashOut.findViewById<View>(R.id.successView).visibility == View.VISIBLE }
        assertEquals(listOf("paypal", "ann@new.example"), listOf(ann.payMethod, ann.payInfo))
        // Saving the details also posts the account's address, carrying the city the harness
        // stored for it.
        assertEquals("Springfield", server.last("/account/address").param("city"))
    }
}
