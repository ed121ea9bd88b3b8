/*
 * Immutable state holding a QR code image, size, key and colors, plus flags for verification, a
 * resend dialog and syncing.
 */
package com.selrofen.enterprise.newonboarding.qrcode

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Every field has a default, so a no-argument call gives a null image, zero size, black on white,
 * and false flags.
 */
data class OnboardingQRCodeState(
    val email: String = "",
    val qrCodeImage: Bitmap? = null,
    val qrCodeSize: Int = 0,
    val qrCodeKey: String? = null,
    val qrBackgroundColor: Int = Color.WHITE,
    val qrColor: Int = Color.BLACK,
    val showVerificationUI: Boolean = false,
    val verificationFingerprint: String? = null,
    val showResendDialog: Boolean = false,
    val startedSyncing: Boolean = false
)
