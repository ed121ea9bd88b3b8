/*
 * Immutable snapshot of the company ID screen, rendered by onViewStateChange; defaults describe an
 * idle, error-free form.
 */
package com.selrofen.enterprise.newonboarding.ssocompany

data class OnboardingSSOCompanyState(
    val email: String = "",
    val companyId: String = "",

    val companyIdError: String? = null,
    val showErrorAsDialog: Boolean = false,
    val isServerError: Boolean = false,

    val loading: Boolean = false
)
