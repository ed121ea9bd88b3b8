/*
 * Navigation event holding an email, a forgotPassword flag and optional (nullable) password
 * requirements.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.model.PasswordRequirements

class NavigateToCreatePassword(val email: String, val forgotPassword: Boolean, val passwordRequirements: PasswordRequirements?) : NewOnboardingNavigationEvent()
