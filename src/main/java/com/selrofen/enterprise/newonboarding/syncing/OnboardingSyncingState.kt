/*
 * Immutable syncing screen state: an optional progress message plus flags for two error dialogs
 * and completion.
 */
package com.selrofen.enterprise.newonboarding.syncing

data class OnboardingSyncingState(
        val syncUpdateMessage: String? = null,
        val showPasswordChangeErrorDialog: Boolean = false,
        val showSyncErrorDialog: Boolean = false,
        val finishedSyncing: Boolean = false
)
