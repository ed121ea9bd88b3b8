package com.selrofen.enterprise.registration.router

/**
 * Routing calls of the messenger registration screens.
 */
interface MessengerRegistrationRouter : SharedRegistrationRouter {

    fun routeToMessengerLaunch()

    fun routeToMessengerRegistration()

    fun routeToContactFinder()
}
