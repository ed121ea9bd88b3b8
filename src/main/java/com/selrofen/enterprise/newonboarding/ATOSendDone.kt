/*
 * Finished ATO send state, carrying an optional error message that defaults to null.
 */
package com.selrofen.enterprise.newonboarding

class ATOSendDone(val errorMessage: String? = null) : OnboardingATOSendStatus()
