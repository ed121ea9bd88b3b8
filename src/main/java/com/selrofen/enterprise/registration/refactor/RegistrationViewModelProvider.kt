/*
 * Builds RegistrationViewModel instances for ViewModelProvider, wiring each one from a
 * SelrofenAppContext. Each create call constructs new SSO, registration and receive-device objects
 * from the context's shared parts and passes the context's session and login managers through
 * unchanged.
 */
package com.selrofen.enterprise.registration.refactor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.networking.requests.ReceiveNewDeviceService
import com.selrofen.networking.requests.SelrofenReceiveNewDeviceService
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.SSOManager
import com.selrofen.registration.SelrofenRegistrationManager
import com.selrofen.registration.SelrofenSSOManager

class RegistrationViewModelProvider(private val appContext: SelrofenAppContext) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Matches the exact class only, so a subclass or any other ViewModel class goes to the
        // exception branch.
        if (modelClass == RegistrationViewModel::class.java) {
            val ssoManager: SSOManager = SelrofenSSOManager(appContext.context, appContext.networkClient, false)
            val registrationManager: RegistrationManager = SelrofenRegistrationManager(
                appContext.context, appContext.product, appContext.device, appContext.cipher,
                appContext.keyGenerator, appContext.contextFactory, appContext.networkClient,
                appContext.sessionManager
            )
            // The receive-device service shares the same cipher, device, key generator, network
            // client and session manager as the registration manager built above.
            val receiveDeviceService: ReceiveNewDeviceService = SelrofenReceiveNewDeviceService(
                appContext.cipher, appContext.device, appContext.keyGenerator, appContext.networkClient,
                appContext.sessionManager, appContext.convoRepository
            )
            // The unchecked cast to T holds because modelClass was just checked to be
            // RegistrationViewModel.
            return RegistrationViewModel(
                ssoManager, registrationManager, receiveDeviceService,
                appContext.sessionManager, appContext.loginManager
            ) as T
        } else {
            throw IllegalArgumentException("Can only instantiate RegistrationViewModelProvider")
        }
    }
}
