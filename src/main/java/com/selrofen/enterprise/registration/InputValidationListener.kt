/*
 * Hands the edited text to validateInput, as a String, or as null when the Editable is null.
 */
package com.selrofen.enterprise.registration

import android.text.Editable

class InputValidationListener(private val activity: AuthenticationActivity) : (Editable?) -> Unit {
    override fun invoke(editable: Editable?) {
        activity.validateInput(editable?.toString())
    }
}
