/*
 * Turns a ProfileDto into a User, combining it with the user id and username given at
 * construction; a profile with a null or empty email fails the Single with "Unauthorized" before
 * any mapping.
 */
package com.nordavan.camera.data.response

import com.nordavan.camera.data.address.PaymentInfo
import com.nordavan.camera.data.address.User
import com.nordavan.camera.data.dto.ProfileDto
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

class UserMapper(
    private val userAddressMapper: com.nordavan.camera.data.mapper.UserMapper,
    private val userId: Long,
    private val username: String
) : SingleTransformer<ProfileDto, User> {

    override fun apply(upstream: Single<ProfileDto>): SingleSource<User> {
        return upstream.flatMap { userDto ->
            if (userDto.email.isNullOrEmpty()) {
                // Unauthorized
                Single.error(Exception("Unauthorized"))
            } else {
                // The address comes from the injected mapper, which receives the whole profile.
                val address = userAddressMapper.apply(userDto)
                val paymentInfo =
                    PaymentInfo(
                        userDto.payInfo ?: "",
                        userDto.payMethod ?: ""
                    )

                // Missing optional text fields become empty strings, valid is true only when the
                // profile's valid field equals 1, and payInfoConfirmed and addid pass through
                // unchanged.
                val user =
                    User(
                        userId,
                        username,
                        userDto.email,
                        userDto.name ?: "",
                        userDto.phone ?: "",
                        address,
                        paymentInfo,
                        userDto.birthday ?: "",
                        userDto.apiKey ?: "",
                        userDto.valid == 1,
                        userDto.payInfoConfirmed,
                        userDto.addid
                    )

                Single.just(user)
            }
        }
    }
}
