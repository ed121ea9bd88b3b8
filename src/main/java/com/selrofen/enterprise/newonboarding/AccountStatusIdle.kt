/*
 * Account status holding no data, with no lookup running or result kept.
 */
package com.selrofen.enterprise.newonboarding

class AccountStatusIdle : OnboardingAccountStatus()
