/*
 * Holds one country record as Gson reads it, each property filled from the JSON key of the same
 * name.
 */
package com.nordavan.camera.data.country

import com.google.gson.annotations.SerializedName

data class Country(
  @SerializedName("countryID")
  val countryID: Int,
  @SerializedName("countryName")
  val countryName: String,
  @SerializedName("countryAbbrev")
  val countryAbbrev: String,
  @SerializedName("countryOrder")
  val countryOrder: Int,
  @SerializedName("countryEligible")
  val countryEligible: Int,
)
