/*
 * Holds onboarding progress as one immutable value: an info record, a status for each flow step,
 * and a list of events, with every field defaulting to an idle or empty value.
 */
package com.selrofen.enterprise.newonboarding

/**
 * As a data class it gets structural equality and copy(), so changing one status through copy()
 * keeps every other field unchanged.
 */
data class NewOnboardingState(
    val info: Info = EmptyInfo(),
    val accountStatus: OnboardingAccountStatus = AccountStatusIdle(),
    val ssoStatus: OnboardingSSOStatus = SSOStatusIdle(),
    val qrStatus: OnboardingQRStatus = QRIdle(),
    val syncStatus: OnboardingSyncStatus = SyncIdle(),
    val registerUserStatus: OnboardingRegisterUserStatus = RegisterUserIdle(),
    val checkEmailStatus: OnboardingCheckEmailStatus = CheckEmailStatusIdle(),
    val provisionLegacyStatus: OnboardingProvisionLegacyStatus = ProvisionLegacyStatusIdle(),
    val recoveryStatus: OnboardingRecoveryStatus = RecoveryIdle(),
    val atoSendStatus: OnboardingATOSendStatus = ATOSendIdle(),
    val activityEvents: List<NewOnboardingEvent> = emptyList()
)
