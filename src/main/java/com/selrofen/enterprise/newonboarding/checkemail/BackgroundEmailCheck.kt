/*
 * Polls the check-email screen's verification status at a fixed interval while the given coroutine
 * scope stays active. With multi-region enabled, it first initializes the region for the current
 * company; on failure it stops loading, shows a server error and returns without polling. Each
 * pass reads the view model's state, does nothing when already verified, and otherwise dispatches
 * by mode.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import android.app.Application
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.ActionCheckEmailStatus
import com.selrofen.enterprise.util.BuildConfigUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import timber.log.Timber

internal class BackgroundEmailCheck(
    private val model: OnboardingCheckEmailViewModel
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        if (BuildConfigUtils.isMultiRegionEnabled()) {
            val success = model.initializeMultiRegion(model.currentState.companyId, true)
            if (!success) {
                model.updateState { currentState ->
                    currentState.copy(
                        loading = false,
                        checkEmailError = model.getApplication<Application>().getString(R.string.multi_region_server_error),
                    )
                }
                // Returning here means the polling loop never starts after a failed region setup.
                return
            }
        }

        while (scope.isActive) {
            // The state is read once per pass, so the event and call below use the values from the
            // start of this pass even after updateState.
            val current = model.currentState
            // Do not send requests if we know we are already verified
            if (!current.checkingEmailIsVerified) {
                when (current.mode) {
                    MODE.SSO_VERIFY_MODE -> {
                        // Only refresh credentials if we actually have credentials to check
                        if (current.transactionIds.isNotEmpty()) {
                            // This branch only runs while the flag is already false, so this copy
                            // keeps it false.
                            model.updateState { state ->
                                state.copy(
                                    checkingEmailIsVerified = false,
                                )
                            }
                            model.emitNewEvent(
                                ActionCheckEmailStatus(
                                    current.checkedEmail,
                                    current.transactionIds
                                )
                            )
                        }
                    }
                    MODE.FORGOT_PASSWORD_MODE -> {
                        model.updateState { state ->
                            state.copy(
                                checkingEmailIsVerified = false
                            )
                        }
                        // Only the first transaction id is sent, and an empty string when there
                        // are none.
                        model.checkForgotPasswordEmailConfirm(
                            current.checkedEmail,
                            current.transactionIds.firstOrNull() ?: ""
                        )
                    }
                    else -> {
                        // Other modes are only logged; the loop keeps waiting and rechecking, so a
                        // later mode change is handled on a following pass.
                        Timber.d("Ignoring mode: ${current.mode.name}")
                    }
                }
            }
            // Poll every 5 seconds
            delay(OnboardingCheckEmailViewModel.CHECK_EMAIL_MILLIS)
        }
    }
}

/**
 * Runs the polling loop of the check email screen in this coroutine until it is cancelled.
 */
internal suspend fun CoroutineScope.backgroundEmailCheckLoop(model: OnboardingCheckEmailViewModel) =
    BackgroundEmailCheck(model)(this)
