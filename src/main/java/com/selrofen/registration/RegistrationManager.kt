/*
 * Defines the registration contract. The initialize overloads take a username plus different
 * credential sets and report a Boolean. Network queries and registration steps return RxJava
 * Single or Completable values, so callers subscribe to get results or errors. Registering a new
 * user, registering a new device and resetting an account each come in two forms. One takes a
 * username and emits a RegistrationResult. The other takes only a transaction ID and signals just
 * completion or error.
 */
package com.selrofen.registration

import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.registration.RegistrationDetails
import com.selrofen.networking.model.CheckAccountResponse
import com.selrofen.networking.model.CreateProNetworkResponse
import com.selrofen.networking.model.IsEmailVerifiedResponse
import com.selrofen.networking.model.ProvisionSSOUserResponse

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface RegistrationManager {

    /**
     * The four overloads differ only in which credentials come with the username: none, raw root
     * keys, password with recovery material, or recovery material alone.
     */
    fun initialize(username: String): Boolean
    fun initialize(username: String, rootKeys: ByteArray): Boolean
    fun initialize(username: String, password: String, recoveryKey: String, recoveryData: String): Boolean
    fun initialize(username: String, recoveryKey: String, recoveryData: String): Boolean

    fun generateRootKeys(): ByteArray
    fun generateRecoveryKey(): String

    fun isEmailVerified(username: String, transactionID: String): Single<IsEmailVerifiedResponse>

    fun checkUserStatus(username: String): Single<CheckAccountResponse>

    fun provisionSSOUser(companyID: String, accessToken: String, refreshToken: String?, idToken: String?): Single<ProvisionSSOUserResponse>

    fun createNewNetwork(username: String): Single<CreateProNetworkResponse>

    fun registerLegacy(registrationDetails: RegistrationDetails): Single<RegistrationService.Event>
    fun provisionLegacy(provisionUserDetails: ProvisionUserDetails): Single<ProvisionUserService.Event>
    /**
     * transactionID is nullable only for new-user registration; device registration and account
     * reset require it.
     */
    fun registerNewUser(transactionID: String?, username: String): Single<RegistrationResult>
    /**
     * This variant carries no RegistrationResult, so failure can surface only as a Completable
     * error.
     */
    fun registerNewUser(transactionID: String?): Completable
    fun registerNewDevice(transactionID: String, username: String): Single<RegistrationResult>

    fun registerNewDevice(transactionID: String): Completable
    fun resetAccount(transactionID: String, username: String): Single<RegistrationResult>
    fun resetAccount(transactionID: String): Completable
}
