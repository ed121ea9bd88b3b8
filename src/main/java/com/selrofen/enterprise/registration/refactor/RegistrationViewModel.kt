/*
 * Holds the values a registration flow gathers, such as username, user state, invite code, phone
 * number, keys and SSO tokens, inside an androidx ViewModel alongside the managers and services
 * its factory passes in. Every property setter stores the value and logs the change with Timber.
 * The SSO recovery data, SSO tokens and master recovery key setters log only the property name,
 * while the rest log the value too. reset() returns most fields to their defaults.
 */
package com.selrofen.enterprise.registration.refactor

import androidx.lifecycle.ViewModel

import com.selrofen.networking.model.UserState
import com.selrofen.networking.requests.ReceiveNewDeviceService
import com.selrofen.registration.LoginManager
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.SSOManager
import com.selrofen.registration.model.PasswordRequirements
import com.selrofen.session.SessionManager

import timber.log.Timber

class RegistrationViewModel(
    val ssoManager: SSOManager,
    val registrationManager: RegistrationManager,
    val receiveDeviceService: ReceiveNewDeviceService,
    val sessionManager: SessionManager,
    val loginManager: LoginManager
) : ViewModel() {
    /**
     * Custom setters run on every assignment, including those made in reset(), so one reset writes
     * a log line for each field it clears.
     */
    var currentUsername: String = ""
        set(value) {
            field = value
            Timber.d("Setting currentUsername to $value")
        }
    var userState: UserState = UserState.NOT_REGISTERED
        set(value) {
            field = value
            Timber.d("Setting userState to $value")
        }
    var transactionID: String = ""
        set(value) {
            field = value
            Timber.d("Setting transactionID to $value")
        }
    var inviteCode: String = ""
        set(value) {
            field = value
            Timber.d("Setting inviteCode to $value")
        }
    var phoneNumber: String = ""
        set(value) {
            field = value
            Timber.d("Setting phoneNumber to $value")
        }
    /**
     * Interpolating a ByteArray logs its array type and identity hash rather than its bytes, and
     * null logs as "null".
     */
    var rootKeys: ByteArray? = null
        set(value) {
            field = value
            Timber.d("Setting rootKeys to $value")
        }
    var ssoCompanyID: String = ""
        set(value) {
            field = value
            Timber.d("Setting ssoCompanyID to $value")
        }
    var ssoRecoveryData: String? = null
        set(value) {
            field = value
            Timber.d("Setting ssoRecoveryData")
        }
    var ssoAccessToken: String? = null
        set(value) {
            field = value
            Timber.d("Setting ssoAccessToken")
        }
    var ssoRefreshToken: String? = null
        set(value) {
            field = value
            Timber.d("Setting ssoRefreshToken")
        }
    var ssoIdToken: String? = null
        set(value) {
            field = value
            Timber.d("Setting ssoIdToken")
        }
    /**
     * Starts true and reset() sets it back to true, unlike the Boolean flags that start false.
     */
    var canShowSSORecoveryKey: Boolean = true
        set(value) {
            field = value
            Timber.d("Setting canShowSSORecoveryKey to $value")
        }
    var masterRecoveryKey: String = ""
        set(value) {
            field = value
            Timber.d("Setting masterRecoveryKey")
        }
    var isCreatingNetwork: Boolean = false
        set(value) {
            field = value
            Timber.d("Setting isCreatingNetwork to $value")
        }
    var isForgotPassword: Boolean = false
        set(value) {
            field = value
            Timber.d("Setting isForgotPassword to $value")
        }
    var isSSOMigration: Boolean = false
        set(value) {
            field = value
            Timber.d("Setting isSSOMigration to $value")
        }
    var passwordRequirements: PasswordRequirements? = null
        set(value) {
            field = value
            Timber.d("Setting passwordRequirements to $value")
        }

    /**
     * Logs once for each constructed instance.
     */
    init {
        Timber.d("Creating RegistrationViewModel")
    }

    /**
     * Clears the per-attempt values; isForgotPassword, isSSOMigration and passwordRequirements are
     * not assigned here and keep what they held, and the constructor-supplied managers and
     * services stay the same.
     */
    fun reset() {
        currentUsername = ""
        userState = UserState.NOT_REGISTERED
        transactionID = ""
        rootKeys = null
        isCreatingNetwork = false
        inviteCode = ""
        phoneNumber = ""
        ssoCompanyID = ""
        ssoAccessToken = null
        ssoRefreshToken = null
        ssoIdToken = null
        ssoRecoveryData = null
        canShowSSORecoveryKey = true
        masterRecoveryKey = ""
    }
}
