package com.selrofen.enterprise.registration.router

/**
 * Routing calls of the enterprise registration screens: launch, config file or deep link,
 * invite code and compliance warning.
 */
interface EnterpriseRegistrationRouter : SharedRegistrationRouter {

    fun routeToEnterpriseLaunch()

    fun routeToEnterpriseLoadConfig(fileName: String, config: ByteArray)

    fun routeToEnterpriseLoadDLC(
        host: String,
        token: String,
        certs: Array<String>,
        path: String,
        sponsorId: String,
        woaV1Config: String,
        woaV1CipherConfig: String
    )

    fun routeToInviteCodeInput(inviteUsername: String?, inviteCode: String?)

    fun routeToComplianceWarning(config: String)
}
