/*
 * Screen callbacks that UserConfirmationPresenter drives to render the model, progress, messages,
 * errors and the birthday picker.
 */
package com.nordavan.camera.ui.profile.userconfirmation

import com.nordavan.camera.mvp.MvpView
import java.util.Date

interface UserConfirmationView : MvpView {
    fun showConfirmation(model: EditProfileModel)
    fun showProgress()
    fun showVerificationRequired()
    fun showMessage(message: String)
    fun showError(throwable: Throwable)
    fun onProfileUpdated()
    fun hideProgress()
    fun showBirthday(currentBirthday: Date)
}
