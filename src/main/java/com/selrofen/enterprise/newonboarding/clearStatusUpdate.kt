/*
 * Builds a state reducer that resets chosen parts of NewOnboardingState to idle or empty values
 * and keeps every other field as it was. Each ClearType resets its own fields, and CLEAR_ACCOUNT
 * resets both info and accountStatus. An empty array gives back an equal copy, and a repeated
 * entry changes nothing more.
 */
package com.selrofen.enterprise.newonboarding

internal fun clearStatusUpdate(clear: Array<NewOnboardingViewModel.ClearType>) : (NewOnboardingState) -> NewOnboardingState {
    return {
        // Each field does its own contains check, so passing [CLEAR_SSO, CLEAR_SYNC] resets only
        // ssoStatus and syncStatus.
        it.copy(
            info = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_ACCOUNT)) EmptyInfo() else it.info,
            accountStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_ACCOUNT)) AccountStatusIdle() else it.accountStatus,
            ssoStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_SSO)) SSOStatusIdle() else it.ssoStatus,
            syncStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_SYNC)) SyncIdle() else it.syncStatus,
            registerUserStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_REGISTER)) RegisterUserIdle() else it.registerUserStatus,
            checkEmailStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_EMAIL_STATUS)) CheckEmailStatusIdle() else it.checkEmailStatus,
            provisionLegacyStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_PROVISION_LEGACY)) ProvisionLegacyStatusIdle() else it.provisionLegacyStatus,
            recoveryStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_RECOVERY)) RecoveryIdle() else it.recoveryStatus,
            atoSendStatus = if (clear.contains(NewOnboardingViewModel.ClearType.CLEAR_ATO_SEND_STATUS)) ATOSendIdle() else it.atoSendStatus,
        )
    }
}
