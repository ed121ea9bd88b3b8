/*
 * Prepares an SSO email resend: fails the SSO status unless info is SSOInfo, otherwise captures
 * that info and starts authorizing.
 */
package com.selrofen.enterprise.newonboarding

import kotlin.jvm.internal.Ref

import timber.log.Timber

class ResendEmailSsoUpdate(
    private val ssoInfo: Ref.ObjectRef<SSOInfo>
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = if (it.info !is SSOInfo) {
        Timber.i("Not sso! ${it.info}")
        it.copy(ssoStatus = SSOStatusFailed("Not SSO mode!"))
    } else {
        // The Ref lets the caller read the captured SSOInfo after the update runs; the failure
        // branch leaves it unchanged.
        ssoInfo.element = it.info
        it.copy(ssoStatus = SSOStatusAuthorizing(it.info.email, it.info.companyId, it.info.userState, false))
    }
}
