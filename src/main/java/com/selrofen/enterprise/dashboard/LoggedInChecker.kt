/*
 * Returns the session manager's isLoggedIn flag, read at the time of each call.
 */
package com.selrofen.enterprise.dashboard

import com.selrofen.session.SessionManager

private object LoggedInChecker : (SessionManager) -> Boolean {
    override fun invoke(sessionManager: SessionManager) = sessionManager.isLoggedIn
}
