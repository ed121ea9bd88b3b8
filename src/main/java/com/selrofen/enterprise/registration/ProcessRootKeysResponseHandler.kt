/*
 * Forwards the registered flag from root-key processing to the activity unchanged, as a (Boolean)
 * -> Unit callback.
 */
package com.selrofen.enterprise.registration

internal class ProcessRootKeysResponseHandler(private val activity: RegistrationActivity) :
    (Boolean) -> Unit {
    override fun invoke(registered: Boolean) {
        activity.onProcessRootKeysResponse(registered)
    }
}
