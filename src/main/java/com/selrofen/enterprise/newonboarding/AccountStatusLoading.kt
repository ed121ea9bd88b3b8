/*
 * Account status while the lookup for the given email is running.
 */
package com.selrofen.enterprise.newonboarding

class AccountStatusLoading(val email: String) : OnboardingAccountStatus()
