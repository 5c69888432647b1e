/*
 * Turns an edited user into the string parameters for the profile update request, with each
 * address part under its own key. Birthday parts are appended only on one condition, and in that
 * case a missing birthday makes the call throw.
 */
package com.nordavan.camera.ui.profile.userconfirmation

import com.nordavan.camera.data.address.User
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Handles building the map of optional and required fields for the update user profile query.
 */
class UserFieldMapper {
    companion object {
        /**
         * Parses the same yyyy-MM-dd text that the presenter writes.
         */
        private val BIRTHDAY_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }

    /**
     * The core fields always come from the updated user; countryId must be non-null or the !!
     * throws.
     */
    fun buildFieldMap(updatedUser: User, storedUser: User): Map<String, String> {
        val fieldMap = mapOf(
            "fullname" to updatedUser.name,
            "address1" to updatedUser.address.address,
            "address2" to updatedUser.address.addressLine2,
            "city" to updatedUser.address.city,
            "stateprov" to updatedUser.address.stateProv,
            "postalcode" to updatedUser.address.postalCode,
            "country" to updatedUser.address.country,
            "countryID" to updatedUser.address.countryId!!,
            "phone" to updatedUser.phone
        )

        // Birthday fields are sent only when the stored user has no birthday yet
        return when {
            // A stored user equal to User.EMPTY gets no birthday fields.
            storedUser != User.EMPTY && storedUser.birthday.isEmpty() -> when {
                // A birthday cannot be left empty when the stored profile lacks one.
                updatedUser.birthday.isEmpty() -> throw IllegalStateException("Updated birthday is empty")
                else -> {
                    val birthdayDate = BIRTHDAY_FORMAT.parse(updatedUser.birthday)
                    // Calendar uses the default time zone, matching the parse above.
                    val calendar = Calendar.getInstance().also { it.time = birthdayDate }
                    // Calendar.MONTH is zero-based, so March, at index 2, is sent as "03"; the day
                    // is padded to two digits and the year is not padded.
                    fieldMap + mapOf(
                        "birthday_year" to "${calendar.get(Calendar.YEAR)}",
                        "birthday_month" to String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1),
                        "birthday_day" to String.format(Locale.US, "%02d", calendar[Calendar.DATE])
                    )
                }
            }
            else -> fieldMap
        }
    }
}
