/*
 * Navigation event carrying the email used to continue without transferring.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToContinueWithoutTransferring(val email: String) : NewOnboardingNavigationEvent()
