/*
 * Lets a user through only when it differs from User.EMPTY; MainActivity filters the stored-user
 * stream with it.
 */
package com.nordavan.camera.ui.main

import com.nordavan.camera.data.address.User
import io.reactivex.functions.Predicate

internal object NotGuestPredicate : Predicate<User> {
    override fun test(user: User): Boolean {
        return user != User.EMPTY
    }
}
