/*
 * Onboarding action to check an email's status along with a list of transaction strings.
 */
package com.selrofen.enterprise.newonboarding

class ActionCheckEmailStatus(val email: String, val transactions: List<String>) : NewOnboardingActionEvent()
