/*
 * Converts a ProfileDto into an Address, replacing null fields with empty strings and resolving
 * the numeric country ID to a name through CountryStore.
 */
package com.nordavan.camera.data.mapper

import com.nordavan.camera.data.address.Address
import com.nordavan.camera.data.country.Country
import com.nordavan.camera.data.country.CountryStore
import com.nordavan.camera.data.dto.ProfileDto
import io.reactivex.functions.Function

class UserMapper(private val countryStore: CountryStore) : Function<ProfileDto, Address> {
  override fun apply(userDto: ProfileDto): Address {
    var countryCode = userDto.countryId ?: ""
    // "0" stands for no country selected
    if (countryCode == "0") {
      countryCode = ""
    }

    // A non-empty code must be numeric here, since toInt throws NumberFormatException otherwise.
    val countryName = if (countryCode.isNotEmpty()) {
      // Blocks until the lookup finishes. An ID absent from the asset yields the fallback Country,
      // so the name becomes "" while countryId keeps the code.
      countryStore.findCountryById(countryCode.toInt())
        .blockingGet(Country(0, "", "", 0, 0)).countryName
    } else {
      ""
    }

    return Address(
      address = userDto.address1 ?: "",
      addressLine2 = userDto.address2 ?: "",
      city = userDto.city ?: "",
      postalCode = userDto.postalCode ?: "",
      stateProv = userDto.statProv ?: "",
      country = countryName,
      countryId = countryCode
    )
  }
}
