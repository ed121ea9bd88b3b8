/*
 * QR status recording whether a backup exists through hasBackup.
 */
package com.selrofen.enterprise.newonboarding

class QRFetchingData(val hasBackup: Boolean) : OnboardingQRStatus()
