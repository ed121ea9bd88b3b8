/*
 * Onboarding action event with no data, named for resending the email.
 */
package com.selrofen.enterprise.newonboarding

class ActionResendEmail : NewOnboardingActionEvent()
