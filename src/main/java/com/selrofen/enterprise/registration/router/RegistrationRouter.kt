package com.selrofen.enterprise.registration.router

import com.lanbetro.registration.ProvisionUserDetails

/**
 * Every routing call a registration host offers: the enterprise and messenger flows plus the
 * screens both share (terms, password, SSO and master recovery key screens).
 */
interface RegistrationRouter : EnterpriseRegistrationRouter, MessengerRegistrationRouter {

    fun routeToAgreeAndContinue(useSSO: Boolean)

    fun routeToPasswordValidation(provisionUserDetails: ProvisionUserDetails)

    fun routeToScanRecoveryKey()

    fun routeToExportMasterKey(recoveryKey: String)

    fun routeToContinueWithoutTransferringScreen()

    fun routeToImportMasterKeyCode()

    fun routeToAddNewDeviceExplanation(transactionID: String, username: String)

    fun routeToSSOLogin()
}
