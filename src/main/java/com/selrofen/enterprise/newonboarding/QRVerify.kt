/*
 * QR status that carries a fingerprint string to the screen.
 */
package com.selrofen.enterprise.newonboarding

class QRVerify(val fingerprint: String) : OnboardingQRStatus()
