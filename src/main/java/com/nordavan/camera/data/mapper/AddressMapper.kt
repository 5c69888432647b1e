/*
 * Builds an Address from a geocoding DTO. Each field is taken from the first component whose type
 * list contains a fixed tag, and becomes an empty string when none matches. It also becomes empty
 * when the component list is null.
 */
package com.nordavan.camera.data.mapper

import com.nordavan.camera.data.address.Address
import com.nordavan.camera.data.address.AddressDto

class AddressMapper {
  fun toAddress(addressDto: AddressDto): Address {
      // Only the "route" component feeds the first line, so no street number is added to it.
      val address = addressDto.addressComponents?.firstOrNull { it.types.orEmpty().contains("route") }?.shortName
        ?: ""
      val city = addressDto.addressComponents?.firstOrNull { it.types.orEmpty().contains("locality") }?.shortName
        ?: ""
      val postCode = addressDto.addressComponents?.firstOrNull { it.types.orEmpty().contains("postal_code") }?.shortName
        ?: ""
      // Province and country use the long name, while the other fields use the short name.
      val province = addressDto.addressComponents?.firstOrNull { it.types.orEmpty().contains("administrative_area_level_1") }?.longName
        ?: ""
      val country = addressDto.addressComponents?.firstOrNull { it.types.orEmpty().contains("country") }?.longName
        ?: ""
      // Reads the same "country" component as the line above, taking its short name instead.
      val countryCode = addressDto.addressComponents?.firstOrNull { it.types.orEmpty().contains("country") }?.shortName
        ?: ""

    // addressLine2 is always empty because no component maps to it.
    return Address(address = address,
      addressLine2 = "",
      city = city,
      stateProv = province,
      postalCode = postCode,
      country = country,
      countryId = countryCode
    )
  }
}
