/*
 * Sets email-only info for legacy registration unless the current info is already an EmailInfo
 * with this address.
 */
package com.selrofen.enterprise.newonboarding

class RegisterLegacyEmailUpdate(
    private val email: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) =
        if ((it.info as? EmailInfo)?.email != email) {
            // Any other info, including SSOInfo, is replaced.
            it.copy(info = EmailInfo(email))
        } else {
            it
        }
}
