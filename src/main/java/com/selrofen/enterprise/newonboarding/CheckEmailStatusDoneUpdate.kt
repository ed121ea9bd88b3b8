/*
 * Completes a successful email check. The validated transaction and invite code are taken from Ref
 * holders and written into both checkEmailStatus and the current info.
 */
package com.selrofen.enterprise.newonboarding

import kotlin.jvm.internal.Ref

internal class CheckEmailStatusDoneUpdate(
    private val email: String,
    private val validatedTransaction: Ref.ObjectRef<String?>,
    private val validatedInviteCode: Ref.ObjectRef<String?>
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState): NewOnboardingState {
        val info = state.info
        // Defaults to the existing info, so info types other than SSOInfo and EmailInfo pass
        // through unchanged.
        var newInfo: Info = state.info

        // Update Info
        if (info is SSOInfo) {
            // orEmpty turns a null transaction into an empty string for info, while
            // checkEmailStatus below keeps the raw nullable value.
            newInfo = (state.info as SSOInfo).copy(
                email = email,
                transactionId = validatedTransaction.element.orEmpty()
            )
        } else if (info is EmailInfo) {
            newInfo = (state.info as EmailInfo).copy(
                email = email,
                transactionId = validatedTransaction.element.orEmpty(),
                inviteCode = validatedInviteCode.element.orEmpty()
            )
        }

        return state.copy(
            info = newInfo,
            checkEmailStatus = CheckEmailStatusDone(
                isEmailVerified = true,
                transactionId = validatedTransaction.element,
                inviteCode = validatedInviteCode.element
            )
        )
    }
}
