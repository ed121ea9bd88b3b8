/*
 * Logs each reauth registration event and, on failure, shows a message only for suspension codes,
 * plus a dialog when few attempts remain.
 */
package com.selrofen.enterprise.registration

import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil

import timber.log.Timber

class ReauthEventHandler(private val activity: AuthenticationActivity) : (RegistrationService.Event) -> Unit {
    override fun invoke(event: RegistrationService.Event) {
        Timber.d("Received reauth registration event. ApiCode: ${event.apiCode.value}")
        if (!event.success) {
            //show an error to the user
            val error: String? = if (event.apiCode?.value == SelrofenAPICode.USER_SUSPENDED || event.apiCode?.value == SelrofenAPICode.DEVICE_SUSPENDED) {
                event.apiCode?.toString(activity)
            } else null
            error?.let(activity::showError)

            // The range is inclusive: 3 remaining attempts show the dialog, while 4 or a negative
            // count does not.
            if (event.attemptsRemaining in 0L..3L) {
                SelrofenEnterpriseUtil.showSuspendAttemptsLeftDialog(activity, event.attemptsRemaining)
            }
        }
    }
}
