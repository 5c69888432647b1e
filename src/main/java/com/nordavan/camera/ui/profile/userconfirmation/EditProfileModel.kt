/*
 * Holds one snapshot of the profile form that is handed to the view for display. The birthday is
 * already text, and birthdaySet decides whether the view shows it as a fixed label or as an
 * editable field.
 */
package com.nordavan.camera.ui.profile.userconfirmation

import com.nordavan.camera.data.address.Address
import com.nordavan.camera.data.country.Country

data class EditProfileModel(val countries: List<Country>,
                            val fullName: String,
                            val phone: String,
                            val address: Address,
                            val birthday: String,
                            val birthdaySet: Boolean,
                            val showHeader: Boolean,
                            val showResendView: Boolean) {
    override fun toString(): String {
        return "EditProfilePresModel(countries=$countries, fullName=$fullName, phone=$phone, address=$address, birthday=$birthday, birthdaySet=$birthdaySet, showHeader=$showHeader, showResendView=$showResendView)"
    }
}
