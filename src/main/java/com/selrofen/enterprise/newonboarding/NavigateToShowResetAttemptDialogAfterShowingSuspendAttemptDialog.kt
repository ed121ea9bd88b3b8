/*
 * Dialog event holding the suspend and reset attempt counts as two separate fields.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToShowResetAttemptDialogAfterShowingSuspendAttemptDialog(
    val suspendAttemptsRemaining: Int,
    val resetAttemptsRemaining: Int
) : NewOnboardingNavigationEvent()
