/*
 * Returns the active session's user; the !! throws NullPointerException when no session is active.
 */
package com.selrofen.enterprise.dashboard

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.session.SessionManager

internal object ActiveUserSelector : (SessionManager) -> SelrofenUserInterface {
    override fun invoke(sessionManager: SessionManager) = sessionManager.activeSession!!.user
}
