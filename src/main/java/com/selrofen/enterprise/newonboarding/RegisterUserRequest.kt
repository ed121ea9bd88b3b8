/*
 * Registers a new user through the registration manager, saves register info only on success, and
 * turns any exception into null.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.RegistrationResult
import com.selrofen.util.logNetworkError

import timber.log.Timber

internal suspend fun NewOnboardingViewModel.registerUserRequest(
    email: String,
    transactionId: String,
    creatingNetwork: Boolean,
    companyId: String?
): RegistrationResult? {
    Timber.d("Registering new user $email with transactionID $transactionId")
    return try {
        // blockingGet waits for the result on the calling thread despite this being a suspend
        // function.
        val result = registrationManager.registerNewUser(transactionId, email).blockingGet()
        if (result.success) {
            saveRegisterInfo(
                saveInfo = creatingNetwork,
                companyId = companyId ?: ""
            )
        }
        result
    } catch (e: Exception) {
        Timber.e("Failed to register user")
        logNetworkError(e)
        // Null means an exception, unlike a returned result whose success is false.
        null
    }
}
