/*
 * Onboarding action event with no data, named for stopping QR listening.
 */
package com.selrofen.enterprise.newonboarding

class ActionStopQRListening : NewOnboardingActionEvent()
