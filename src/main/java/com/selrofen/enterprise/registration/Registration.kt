package com.selrofen.enterprise.registration

import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.registration.RegistrationDetails
import com.selrofen.networking.requests.ReceiveNewDeviceService
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.oidc.SelrofenOIDCProvider

/**
 * Contract for the screen that drives registration, login and account reset; each action takes
 * showProgress, defaulting to true, to control whether progress is shown while it runs.
 */
interface Registration {

    /** User provisioning details **/
    var provisionUserDetails: ProvisionUserDetails

    /** Data used during registration **/
    val registrationData: BaseRegistrationFragment.RegistrationData

    /** Service for receiving new device data **/
    val receiveNewDeviceService: ReceiveNewDeviceService

    /** OIDC provider used for single sign-on registration **/
    val ssoManager: SelrofenOIDCProvider

    /** The SDK registration manager object **/
    val registrationManager: RegistrationManager

    /** Registers a user. **/
    fun registerUser(showProgress: Boolean = true)

    /** Registers the user's device. **/
    fun registerDevice(showProgress: Boolean = true)

    /** Registers a user using the legacy method. **/
    fun registerUserLegacy(registrationDetails: RegistrationDetails, showProgress: Boolean = true)

    /** Provisions a user using the legacy method. **/
    fun provisionUserLegacy(
        provisionUserDetails: ProvisionUserDetails,
        showProgress: Boolean = true
    )

    /** Resets a user's account **/
    fun resetAccount(showProgress: Boolean = true)

    /** Initiates login with the given login details. **/
    fun login(loginDetails: LoginDetails, showProgress: Boolean = true)
}
