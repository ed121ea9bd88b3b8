/*
 * SSO-company navigation event with an email; companyId defaults to empty when omitted.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToSSOCompany(val email: String, val companyId: String = "") :
    NewOnboardingNavigationEvent()
