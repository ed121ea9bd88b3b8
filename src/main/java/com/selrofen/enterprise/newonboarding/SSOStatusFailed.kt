/*
 * SSO status whose only data is the error message string.
 */
package com.selrofen.enterprise.newonboarding

class SSOStatusFailed(val errorMessage: String) : OnboardingSSOStatus()
