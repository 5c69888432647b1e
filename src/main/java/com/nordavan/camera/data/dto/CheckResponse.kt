/*
 * Pairs the username and email check results, each a nullable FieldStatus.
 */
package com.nordavan.camera.data.dto

import com.google.gson.annotations.SerializedName

data class CheckResponse(
    @SerializedName("username") val username: FieldStatus?,
    @SerializedName("email") val email: FieldStatus?
)
