/*
 * Check-email status before any check has started; it carries no data.
 */
package com.selrofen.enterprise.newonboarding

class CheckEmailStatusIdle : OnboardingCheckEmailStatus()
