/*
 * Forgot-password navigation event carrying the email it is raised for.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToForgotPassword(val email: String) : NewOnboardingNavigationEvent()
