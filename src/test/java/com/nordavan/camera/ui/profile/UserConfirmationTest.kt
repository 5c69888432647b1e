/*
 * Drives ProfileActivity's confirmation form against StubServer. The form first fills from the
 * account and refuses to save while incomplete. It is then completed through a place autocomplete
 * result, the date picker and a phone number, and saved. The test then checks the parameters sent
 * to /account/address, the refreshed user kept in preferences, and the resend of the confirmation
 * mail. The Before and After pair switch Robolectric to real spinner selection for this class
 * only.
 */
package com.nordavan.camera.ui.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import com.nordavan.camera.AppTestRunner
import com.nordavan.camera.R
import com.nordavan.camera.ui.profile.ProfileHarness.account
import com.nordavan.camera.ui.profile.ProfileHarness.app
import com.nordavan.camera.ui.profile.ProfileHarness.idle
import com.nordavan.camera.ui.profile.ProfileHarness.server
import com.nordavan.camera.ui.profile.ProfileHarness.shows
import com.nordavan.camera.ui.profile.ProfileHarness.signIn
import com.nordavan.camera.ui.profile.ProfileHarness.waitFor
import com.nordavan.camera.ui.view.RumbleInputLayout
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user confirmation form (issue 10, job 4), in ProfileActivity as the upload wizard opens it. */
@RunWith(AppTestRunner::class)
class UserConfirmationTest {
    /** A spinner tells its listener of a new selection at its next layout, as on a phone (not inside setSelection). */
    @Before
    fun phoneSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }

    /**
     * Clearing the property returns other test classes to Robolectric's default spinner behavior.
     */
    @After
    fun robolectricSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    @Test
    fun formFillsFromAPlaceSavesAndResendsThePaymentMail() {
        // The account has no address or birthday, so the first save must fail with the fill-in
        // message.
        val ann = account().apply { phone = "555 0100"; payMethod = "paypal"; payInfo = "ann@pay.example" }
        // The autocomplete result's place_id resolves to this place, which supplies the street,
        // city, postal code, state, country name and short country code.
        server.addPlace("place-1", "Main St", "Springfield", "62701", "Illinois", "United States", "US")
        signIn()
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        shows(screen, "Ann Lee")
        shows(screen, "555 0100")
        assertEquals(26, screen.findViewById<Spinner>(R.id.spinCountry).adapter.count) // countries.json
        screen.findViewById<View>(R.id.btnSave).performClick()
        shows(screen, "Please fill in every field")

        // Tapping the address field starts PlaceAutocomplete for a result. The reply carries only
        // the place id and address, and the other fields fill once the place is looked up, which
        // is why the test waits on the city.
        screen.findViewById<View>(R.id.editAddress).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PlaceAutocomplete.ACTION_AUTOCOMPLETE, request.intent.action)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("place_id", "place-1").putExtra("place_address", "Main St, Springfield"))
        waitFor { screen.findViewById<TextView>(R.id.editCity).text.toString() == "Springfield" }
        assertEquals("Illinois", screen.findViewById<TextView>(R.id.editState).text.toString())

        screen.findViewById<View>(R.id.tilBirthday).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // updateDate takes a zero-based month, so 2 means March; the request later carries month
        // 03 and day 07.
        picker.updateDate(1990, 2, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // A two-digit number must fail phone validation before the valid number is entered.
        screen.findViewById<RumbleInputLayout>(R.id.tilPhoneNumber).setText("12")
        screen.findViewById<View>(R.id.btnSave).performClick()
        shows(screen, "Please enter a valid phone number")

        screen.findViewById<RumbleInputLayout>(R.id.tilPhoneNumber).setText("555 0199")
        screen.findViewById<View>(R.id.btnSave).performClick()
        shows(screen, "Profile updated")
        val sent = server.last("/account/address")
        assertEquals(ann.apiKey, sent.param("apiKey"))
        // the address fields stay collapsed as they open: the place's short country code goes, the server keeps the country's id
        assertEquals(listOf("Main St", "Springfield", "62701", "US", "1990", "03", "07"),
                listOf("address1", "city", "postalcode", "countryID", "birthday_year", "birthday_month", "birthday_day").map { sent.param(it) })
        assertEquals(listOf("555 0199", "1"), listOf(ann.phone, ann.countryId))
        // the refreshed profile keeps the user's id (not the email) in the stored user
        waitFor { app.getSharedPreferences("user_store", Context.MODE_PRIVATE).getString("user", "")!!.contains("1990-03-07") }
        assertTrue(app.getSharedPreferences("user_store", Context.MODE_PRIVATE).getString("user", "")!!.contains("\"user_id\":${ann.id}"))

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.checkEmailView).visibility) // payout email not confirmed
        screen.findViewById<View>(R.id.btnResendEmail).performClick()
        // Resending sends one mail to the account's own email address and ends with an
        // AlertDialog, and waitFor polls for both together.
        waitFor { server.mails.isNotEmpty() && ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("ann@mail.example", server.mails[0]["to"])
    }
}
