/*
 * Builds the set of managers an authentication screen reads. Each build call makes a new OIDC
 * provider and a new registration manager from the app context's shared parts. It pairs them with
 * the app-wide login and session managers. The session manager passed into the registration
 * manager is the same one exposed here.
 */
package com.selrofen.enterprise.registration.di

import com.selrofen.enterprise.di.ContextModule
import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.registration.LoginManager
import com.selrofen.registration.RegistrationManager
import com.selrofen.registration.SelrofenRegistrationManager
import com.selrofen.registration.oidc.SelrofenOIDCProvider
import com.selrofen.session.SessionManager

/**
 * What AuthenticationActivity reads from the graph; kept across configuration changes.
 */
interface RegistrationContext {
    val ssoManager: SelrofenOIDCProvider
    val registrationManager: RegistrationManager
    val loginManager: LoginManager
    val sessionManager: SessionManager
}

/**
 * Builds new SSO and registration managers for one authentication screen; the login and session
 * managers are the app's.
 */
class RegistrationModule : ContextModule<RegistrationContext> {

    override fun build(appContext: SelrofenAppContext): RegistrationContext {
        val ssoManager = SelrofenOIDCProvider(appContext.context, appContext.networkClient, false)
        val registrationManager = SelrofenRegistrationManager(
            appContext.context, appContext.product, appContext.device, appContext.cipher,
            appContext.keyGenerator, appContext.contextFactory, appContext.networkClient,
            appContext.sessionManager
        )
        // The anonymous object captures the two managers just built, so each RegistrationContext
        // keeps its own pair.
        return object : RegistrationContext {
            override val ssoManager = ssoManager
            override val registrationManager: RegistrationManager = registrationManager
            override val loginManager = appContext.loginManager
            override val sessionManager = appContext.sessionManager
        }
    }

    companion object {
        /**
         * The argument is ignored; the app context is used only when build is called.
         */
        fun create(appContext: SelrofenAppContext) = RegistrationModule()
    }
}
