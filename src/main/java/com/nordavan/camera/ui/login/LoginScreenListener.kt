/*
 * Callbacks for a login screen whose login or sign-up has succeeded.
 */
package com.nordavan.camera.ui.login

interface LoginScreenListener {

    fun onLoginSucceeded()

    fun onSignUpSucceeded()

}
