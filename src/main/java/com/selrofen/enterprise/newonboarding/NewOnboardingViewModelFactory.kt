/*
 * Builds NewOnboardingViewModel for ViewModelProvider, assembling a fresh registration manager,
 * receive-new-device service and SSO manager from SelrofenAppContext on every create call. Any
 * other requested class throws IllegalArgumentException.
 */
package com.selrofen.enterprise.newonboarding

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.networking.requests.SelrofenReceiveNewDeviceService
import com.selrofen.registration.SelrofenRegistrationManager
import com.selrofen.registration.SelrofenSSOManager

class NewOnboardingViewModelFactory(
    private val application: Application,
    private val appContext: SelrofenAppContext
) : ViewModelProvider.Factory {

    /**
     * The cast to T holds because the branch matches the exact NewOnboardingViewModel class;
     * subclasses are not equal to it and fall to the else branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            modelClass == NewOnboardingViewModel::class.java -> {
                // The manager and service are built from appContext members, while sessionManager
                // and loginManager go to the view model directly.
                val registrationManager = SelrofenRegistrationManager(
                    appContext.context, appContext.product, appContext.device,
                    appContext.cipher, appContext.keyGenerator, appContext.contextFactory,
                    appContext.networkClient, appContext.sessionManager
                )
                val receiveNewDeviceService = SelrofenReceiveNewDeviceService(
                    appContext.cipher, appContext.device,
                    appContext.keyGenerator, appContext.networkClient,
                    appContext.sessionManager, appContext.convoRepository
                )
                val sSOManager = SelrofenSSOManager(
                    appContext.context, appContext.networkClient, false
                )
                // The network client is passed as a lambda, so each invocation rereads
                // appContext.networkClient instead of holding the value seen here.
                NewOnboardingViewModel(
                    application, sSOManager, registrationManager,
                    receiveNewDeviceService, appContext.sessionManager,
                    appContext.loginManager, { appContext.networkClient }
                ) as T
            }
            else -> throw  IllegalArgumentException("Can only instantiate NewOnboardingViewModel")
        }
    }
}
