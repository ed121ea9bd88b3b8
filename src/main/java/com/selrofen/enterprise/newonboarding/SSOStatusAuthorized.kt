/*
 * SSO status holding a transaction id and a flag saying whether a confirmation email was sent.
 */
package com.selrofen.enterprise.newonboarding

class SSOStatusAuthorized(val confirmEmailSent: Boolean, val transactionId: String) : OnboardingSSOStatus()
