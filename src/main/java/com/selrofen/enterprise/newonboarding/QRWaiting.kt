/*
 * QR status that carries a code string while waiting.
 */
package com.selrofen.enterprise.newonboarding

class QRWaiting(val code: String) : OnboardingQRStatus()
