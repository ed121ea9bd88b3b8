/*
 * Supplies the network client on each call by reading it from the app context.
 */
package com.selrofen.enterprise.registration.refactor

import com.selrofen.enterprise.App
import com.selrofen.networking.NetworkClient

private object RegistrationPresenterNetworkClient : () -> NetworkClient {
    override fun invoke(): NetworkClient = App.appContext.networkClient
}
