/*
 * Data-free idle state among the QR statuses.
 */
package com.selrofen.enterprise.newonboarding

class QRIdle : OnboardingQRStatus()
