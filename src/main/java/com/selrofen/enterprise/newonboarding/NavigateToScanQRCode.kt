/*
 * QR-scan navigation event carrying the email the scan is for.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToScanQRCode(val email: String) : NewOnboardingNavigationEvent()
