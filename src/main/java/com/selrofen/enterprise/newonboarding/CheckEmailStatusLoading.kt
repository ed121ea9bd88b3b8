/*
 * Check-email status while a check is in progress; it carries no data.
 */
package com.selrofen.enterprise.newonboarding

class CheckEmailStatusLoading : OnboardingCheckEmailStatus()
