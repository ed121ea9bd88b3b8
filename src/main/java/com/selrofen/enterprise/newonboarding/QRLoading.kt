/*
 * Data-free loading state among the QR statuses.
 */
package com.selrofen.enterprise.newonboarding

class QRLoading : OnboardingQRStatus()
