/*
 * Finished QR status with an optional error message, null by default.
 */
package com.selrofen.enterprise.newonboarding

class QRDone(val errorMessage: String? = null) : OnboardingQRStatus()
