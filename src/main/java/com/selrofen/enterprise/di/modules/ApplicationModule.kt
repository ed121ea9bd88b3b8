/*
 * Supplies app-wide objects by reading them from the app context. The session manager and clock
 * come straight from that context. The meetings manager and network client come from whichever
 * session is active at the moment of the call. The provisions chain: the context feeds the session
 * manager, the session manager feeds the active session, and the active session feeds the two
 * meeting objects.
 */
package com.selrofen.enterprise.di.modules

import com.lanbetro.interfaces.BaseUrlProvider
import com.selrofen.enterprise.App
import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.SelrofenAppBaseUrlProvider
import com.selrofen.enterprise.util.SelrofenBuildUtils
import com.selrofen.meetings.ChimeMeetingsManager
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.session.Session
import com.selrofen.session.SessionManager
import com.selrofen.util.SelrofenAppClock

/**
 * App-wide provisions; the ApplicationModule_*Factory classes beside this one call these.
 */
object ApplicationModule {

    /**
     * Every other provision here starts from whatever App.appContext returns.
     */
    fun providesSelrofenAppContext(): SelrofenAppContext = App.appContext

    fun providesSessionManager(selrofenAppContext: SelrofenAppContext): SessionManager =
        selrofenAppContext.sessionManager

    /**
     * Read on each call, so it is the session of whoever is logged in at that time.
     */
    fun providesActiveSession(sessionManager: SessionManager): Session =
        checkNotNull(sessionManager.activeSession) { "No active session" }

    fun providesAppClock(selrofenAppContext: SelrofenAppContext): SelrofenAppClock = selrofenAppContext.appClock

    /**
     * Builds a new SelrofenAppBaseUrlProvider on each call instead of taking one from the context.
     */
    fun providesBaseUrlProvider(selrofenAppContext: SelrofenAppContext): BaseUrlProvider = SelrofenAppBaseUrlProvider()

    /**
     * Needs an active session, so resolving it with no one logged in fails earlier, in
     * providesActiveSession.
     */
    fun providesChimeMeetingManager(activeSession: Session): ChimeMeetingsManager = activeSession.chimeMeetingsManager

    fun providesChimeNetworkClient(activeSession: Session): ChimeNetworkClient = activeSession.chimeNetworkClient

    /**
     * Returns the BuildUtils object itself, typed as SelrofenBuildUtils.
     */
    fun providesSelrofenBuildUtils(): SelrofenBuildUtils = BuildUtils
}
