/*
 * Declares the callbacks a registration screen implements for navigation and dialogs, extending
 * BaseView, whose showToast backs the SSO-related default methods.
 */
package com.selrofen.enterprise.registration.refactor

import android.content.Intent
import android.content.pm.PackageManager

import com.selrofen.enterprise.base.BaseView

import java.util.ArrayList

interface RegistrationView : BaseView {
    fun showEmailAtoVerification()
    fun resetRegistration()
    fun routeToOnboardingFlow()
    fun routeToAtoVerification(deviceStrings: ArrayList<String>?, password: String)

    /**
     * Each SSO-related member below has a default body that only shows the same toast, so an
     * implementer need not override them; this one also declares NameNotFoundException for Java
     * callers, though the default body never throws it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun launchSSOAuthentication(authenticationIntent: Intent) {
        showToast("SSO is not supported in this app")
    }

    fun routeToExistingSSOAccountFlow() {
        showToast("SSO is not supported in this app")
    }

    fun routeToSSOLoginFlow() {
        showToast("SSO is not supported in this app")
    }

    fun showSSOEmailConfirmationPopup() {
        showToast("SSO is not supported in this app")
    }

    fun routeToSaveRecoveryKeyFlow() {
        showToast("SSO is not supported in this app")
    }

    fun showMaxPasswordAttemptsReachedDialog()
    fun showInvalidAttemptsBeforeLockoutDialog(remainingAttempts: Int)
    fun showInvalidAttemptsBeforeResetDialog(remainingAttempts: Int)
}
