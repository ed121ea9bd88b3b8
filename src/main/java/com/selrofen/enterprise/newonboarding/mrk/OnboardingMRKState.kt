/*
 * Immutable snapshot the fragment renders. The show flags trigger dialogs, and a null or empty
 * registrationFailError shows no dialog.
 */
package com.selrofen.enterprise.newonboarding.mrk

data class OnboardingMRKState(
        val code: String = "",
        val showDownloadMRKDialog: Boolean = false,
        val showCheckboxRequiredError: Boolean = false,
        val showPasswordChangeError: Boolean = false,
        val registrationFailError: String? = null,
        val loading: Boolean = false,
        val isGuest: Boolean = false
)
