package com.selrofen.enterprise.base

import com.selrofen.registration.LoginResult

/**
 * All [Fragments][DialogFragment] associated with a view shown with a valid session should extend this
 */
abstract class ValidSessionDialogFragment : BaseDialogFragment() {
    /**
     * This function should be overridden in any subclasses to handle reauthentication
     */
    open fun handleLoginResult(result: LoginResult) {
        // optionally handle the login result here
    }
}
