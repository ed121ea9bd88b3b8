package com.selrofen.enterprise.newonboarding

import android.app.Application
import com.selrofen.util.logNetworkError
import timber.log.Timber

/**
 * All transactions are checked in sequence and a failure on one does not stop the rest; with an
 * empty list the email error state is set without any network call.
 */
internal suspend fun NewOnboardingViewModel.runCheckEmailStatus(transactions: List<String>, email: String) {
    Timber.i("Checking email is validated for transactions: $transactions ")
    updateState(checkingEmailUpdate)
    val application = getApplication<Application>()
    if (transactions.isEmpty()) {
        updateState(emptyTransactionsUpdate(application))
        return
    }

    // Email has been verified if ANY transaction succeeds; only one invite code is kept.
    var emailValidatedTransaction: String? = null
    var emailValidatedInviteCode: String? = null
    var lastException: Exception? = null
    // When several transactions succeed, the last successful one in list order wins, along with
    // its invite code.
    for (transaction in transactions) {
        try {
            // Get this emails status or check a bad transaction
            val response = registrationManager.isEmailVerified(email, transaction).blockingGet()

            // this transaction was verified
            if (response.success) {
                emailValidatedTransaction = transaction
                emailValidatedInviteCode = response.inviteCode
            }
        } catch (e: Exception) {
            Timber.e("Failed to valid email for transaction: $transaction")
            e.logNetworkError()
            // Only the most recent failure is kept, so the error shown reflects the last
            // transaction that threw.
            lastException = e
        }
    }

    // A success with an empty transaction string still counts as not validated here.
    if (emailValidatedTransaction.isNullOrEmpty()) {// all transactions are invalid, show error regarding last known exception if present, else generic error
        lastException?.let {
            // The wrapped cause is preferred when present, since the outer exception may only wrap
            // the real network error.
            val errorMessage = getExceptionErrorMessage(it.cause ?: it, true)
            updateState(emailErrorUpdate(errorMessage))
        } ?: run {
            updateState(emailErrorUpdate(null))
        }
    } else {
        // success if any transactions are valid
        updateState(emailVerifiedUpdate(email, emailValidatedTransaction, emailValidatedInviteCode))
    }
}
